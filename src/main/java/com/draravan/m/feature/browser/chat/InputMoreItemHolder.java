/*
 * Binds one extra-panel entry to the item_input_more layout; its icon and name views are looked up
 * once, when the holder is created.
 */
package com.draravan.m.feature.browser.chat;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.draravan.m.lib.R;

/**
 * "更多"面板中一项的图标和名称
 */
public class InputMoreItemHolder extends TalentSupportAdapter.TalentHolder<MoreItem> {
    private final ImageView icon;
    private final TextView name;

    public InputMoreItemHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.item_input_more);
        icon = itemView.findViewById(R.id.iv_more_icon);
        name = itemView.findViewById(R.id.tv_more_name);
    }

    @Override
    public void onBind(MoreItem data) {
        // Holders are reused, so an entry without an icon (0) clears the image left by an earlier
        // entry.
        if (data.iconRes != 0) {
            icon.setImageResource(data.iconRes);
        } else {
            icon.setImageDrawable(null);
        }
        name.setText(data.name);
    }
}
