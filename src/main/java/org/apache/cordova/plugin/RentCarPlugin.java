/*
 * Static helpers for the rent-car view in the top bar. updateText records the bar style and
 * optional text and then shows the layout. updateColor tints the layout's direct children for a
 * light or dark bar. Both do nothing when the layout is null.
 */
package org.apache.cordova.plugin;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.draravan.m.lib.R;

import org.apache.cordova.plugin.base.BasePlugin;

/**
 * 导航栏中的租车视图(view_topabar_rent_car)
 */
public class RentCarPlugin extends BasePlugin {

    /**
     * 显示租车视图(代替标题)
     *
     * @param type 租车导航栏样式: 1 租车, 2 选车, 4 摩托车选车
     * @param text 显示的文字, 为空时保持原文字
     */
    public static void updateText(ViewGroup layout, int type, String text) {
        if (layout == null) {
            return;
        }
        // The style is stored as a tag keyed by the tv_rent_car id, so other code can read the
        // current type from the layout.
        layout.setTag(R.id.tv_rent_car, type);
        TextView textView = layout.findViewById(R.id.tv_rent_car);
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        // The layout is made visible even when the text was empty and left unchanged.
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 按 layout 以自身 id 保存的 tag(Boolean, true 为深色导航栏)设置白色或深色
     */
    public static void updateColor(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        Object white = layout.getTag(layout.getId());
        // Only Boolean.TRUE selects white; a missing tag or false gives the textColor_33 color.
        int color = Boolean.TRUE.equals(white) ? Color.WHITE
                : ContextCompat.getColor(layout.getContext(), R.color.textColor_33);
        // Only direct children are tinted; views nested inside a child group keep their color.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(color));
            }
        }
    }
}
