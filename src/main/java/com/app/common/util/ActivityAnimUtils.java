/*
 * Static helpers that set an Activity's window transition through overridePendingTransition. The
 * enter pair comes from the library's own resources and the exit pair from the platform's built-in
 * slide animations.
 */
package com.app.common.util;

import android.app.Activity;

import com.draravan.m.lib.R;

/**
 * Activity 切换动画
 */
public class ActivityAnimUtils {

    private ActivityAnimUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 打开页面: 在 startActivity 之后调用, 新页面从右侧进入 */
    public static void applyEnterAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.common_slide_in_right, R.anim.common_slide_out_left);
    }

    /** 关闭页面: 在 finish 之后调用, 当前页面向右侧退出 */
    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * finishTransition and overrideExitTransition only delegate to applyExitTransition, so
     * changing that one method changes all three.
     */
    public static void finishTransition(Activity activity) {
        applyExitTransition(activity);
    }

    public static void overrideExitTransition(Activity activity) {
        applyExitTransition(activity);
    }
}
