/*
 * Builds a bottom-anchored dialog that inflates one row per SharePlatform, in list order. Each
 * icon is loaded from its URL, with the bundled drawable shown as the placeholder. A row click
 * dismisses the dialog and reports the row's index and platform to the ChooserListener, if one is
 * set. The cancel row calls cancel(), so callers see it through their OnCancelListener. withTitle
 * chains after the constructor, and the listener is read at click time, so it may be set any time
 * before a row is tapped.
 */
package com.draravan.feature.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draravan.m.lib.R;

import java.util.List;

/**
 * 分享平台选择框: 底部弹出, 标题、各平台的图标和名称, 以及取消项.
 * 选中后先关闭再回调; 点击取消或返回键走 OnCancelListener
 */
public class ChooserDialog extends Dialog {

    public interface ChooserListener {
        /**
         * which is the zero-based position of the row in the list given to the constructor.
         */
        void onChoose(ChooserDialog dialog, int which, SharePlatform item);
    }

    private final TextView titleView;
    private ChooserListener listener;

    public ChooserDialog(Activity activity, List<SharePlatform> targets) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_chooser);
        titleView = findViewById(R.id.tv_share_title);
        LinearLayout targetsView = findViewById(R.id.ll_share_targets);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < targets.size(); i++) {
            final SharePlatform target = targets.get(i);
            // Copied into a final local so each click lambda captures its own index; the third row
            // reports which = 2.
            final int which = i;
            View itemView = inflater.inflate(R.layout.item_share_target, targetsView, false);
            ImageView iconView = itemView.findViewById(R.id.iv_share_icon);
            // 页面指定的图标优先, 内置图标作占位
            if (!TextUtils.isEmpty(target.icon)) {
                Glide.with(activity).load(target.icon).placeholder(target.drawableId).into(iconView);
            } else {
                iconView.setImageResource(target.drawableId);
            }
            ((TextView) itemView.findViewById(R.id.tv_share_name)).setText(target.name);
            itemView.setOnClickListener(v -> {
                // The dialog is closed before the callback runs, so whatever the listener opens
                // next appears with this dialog already gone.
                dismiss();
                if (listener != null) {
                    listener.onChoose(this, which, target);
                }
            });
            targetsView.addView(itemView);
        }
        // cancel() rather than dismiss(), so the OnCancelListener fires, the same path as the back
        // key.
        findViewById(R.id.tv_share_cancel).setOnClickListener(v -> cancel());

        Window window = getWindow();
        if (window != null) {
            // The transparent window background and the full-width, wrap-content size let the
            // layout's own background show as a sheet at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 标题为空时不显示标题栏
     */
    public ChooserDialog withTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public void setChooserListener(ChooserListener listener) {
        this.listener = listener;
    }
}
