/*
 * Returns display metrics and screen sizes in pixels for an activity's default display.
 */
package com.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    private ScreenUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 内容区域尺寸: 应用可用区域去掉状态栏 */
    public static Point getContentSize(Activity activity) {
        Point point = new Point();
        // getSize gives the area available to the app, which leaves out system decorations such as
        // the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // Subtracts the status bar height: for example, 2160 minus 63 gives 2097.
        point.y -= getStatusBarHeight(activity);
        return point;
    }

    /** 屏幕实际尺寸, 含状态栏和导航栏 */
    public static Point getRealSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, in which case nothing is subtracted.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
