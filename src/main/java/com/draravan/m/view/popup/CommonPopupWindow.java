/*
 * A wrap-content PopupWindow built from one layout through its Builder, which inflates the layout
 * with the activity's inflater when create() is called. The window closes on outside touches.
 * getPopupHeight measures the content, so callers can place the window before it is shown.
 */
package com.draravan.m.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 显示一个布局的 PopupWindow
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window dismiss it.
        setOutsideTouchable(true);
    }

    /**
     * 内容测量后的高度, 用于计算显示位置
     */
    public int getPopupHeight() {
        View view = getContentView();
        // UNSPECIFIED lets the content take its natural size, so the height is known before the
        // window is laid out.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public CommonPopupWindow create() {
            // The layout is inflated with a null parent, so the root's XML layout params are
            // dropped. layoutId stays 0 until setView is called.
            return new CommonPopupWindow(LayoutInflater.from(activity).inflate(layoutId, null));
        }
    }
}
