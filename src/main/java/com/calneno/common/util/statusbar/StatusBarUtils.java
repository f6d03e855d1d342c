/*
 * Static helpers for the status bar: its height, visibility, icon color, background color and a
 * transparent layout. setColor and setTransparent both clear the translucent flag and enable
 * drawing of system bar backgrounds before setting a color, because setStatusBarColor shows only
 * under those window flags. blendAlpha darkens a color by overlaying black. isLightColor gives a
 * brightness test a caller can use to pick setLightMode.
 */
package com.calneno.common.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * 状态栏工具
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimen up by name; when it is not found, 0 is returned instead of
        // throwing.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 状态栏是否显示（非全屏）
     */
    public static boolean isStatusBarVisible(Activity activity) {
        // Only FLAG_FULLSCREEN is checked, so a bar hidden through system UI visibility flags
        // still counts as visible.
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * 设置状态栏文字/图标为深色（light = true）或浅色
     *
     * @return 系统是否支持（API 23 起）
     */
    public static boolean setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only the light-status-bar bit and keeps every other system UI flag.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * 设置状态栏颜色
     *
     * @param alpha 叠加黑色的透明度 0~255，0 为原色
     */
    public static void setColor(Activity activity, @ColorInt int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blendAlpha(color, alpha));
    }

    /**
     * 透明状态栏，内容延伸到状态栏下；needOffsetView 不为 null 时为它加上状态栏高度的上边距
     */
    public static void setTransparent(Activity activity, @Nullable View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps the insets
        // steady as bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (needOffsetView != null && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // Adds to the existing margin, so calling this twice on the same view adds the status
            // bar height twice.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    /**
     * 颜色是否为浅色：亮度（0~100）不低于 threshold
     */
    public static boolean isLightColor(@ColorInt int color, int threshold) {
        // Weighted luminance, e.g. pure red gives 0.299 × 255 = 76.2, which scales to 29.9, so it
        // counts as light only for thresholds up to 29.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness * 100 / 255 >= threshold;
    }

    /**
     * 在颜色上叠加 alpha（0~255）的黑色，返回不透明颜色
     */
    @ColorInt
    public static int blendAlpha(@ColorInt int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        // Example: alpha 51 gives a = 1 − 0.2 = 0.8, and a red channel of 200 becomes 160 + 0.5,
        // truncated to 160. The + 0.5 rounds to the nearest value. The result is always fully
        // opaque.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }
}
