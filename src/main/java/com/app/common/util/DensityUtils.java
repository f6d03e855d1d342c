/*
 * Converts between dp, sp and pixels using the display metrics of AppContextHolder's context.
 */
package com.app.common.util;

/**
 * dp/sp 与 px 转换
 */
public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static float getDensity() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().density;
    }

    /** dp 转 px */
    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10dp is 27.5, which rounds to 28.
        return Math.round(dp * getDensity());
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    /** sp 转 px */
    public static float sp(float sp) {
        // Uses scaledDensity, which includes the user's font scale, and returns an unrounded
        // float.
        return sp * AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /** px 转 dp */
    public static int pxToDp(float px) {
        // The inverse of dp2px, also rounded: 28px at density 2.75 is 10.18, which rounds to 10.
        return Math.round(px / getDensity());
    }
}
