/*
 * Passes AppUtils.getVersionName through, so an unknown version comes back as an empty string.
 */
package com.app.common.util;

/**
 * 提供给页面的应用信息
 */
public class AppInfoUtils {

    private AppInfoUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 应用版本号 */
    public static String getAppInfo() {
        return AppUtils.getVersionName();
    }
}
