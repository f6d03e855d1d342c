/*
 * Reads facts about the running app from the PackageManager: version name, label, build meta-data,
 * installed packages and whether a URL can be opened. Each method takes its context from
 * AppContextHolder, so AppContextHolder.init must run first. Failed lookups return an empty
 * string, null, 0 or false instead of throwing.
 */
package com.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * 应用信息
 */
public class AppUtils {

    /** 构建信息写在 manifest 的 application meta-data 中 */
    private static final String META_BUILD_TIME = "BUILD_TIME";
    private static final String META_GIT_BRANCH = "GIT_BRANCH";
    private static final String META_GIT_COMMIT = "GIT_COMMIT";

    /**
     * Unlike the other utility classes, the constructor is protected and does not throw, so the
     * class can be subclassed.
     */
    protected AppUtils() {
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppContextHolder.getContext();
        try {
            // Flags 0 asks only for basic package info. A NameNotFoundException for the app's own
            // package becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A missing PackageInfo and a null versionName both give "", so callers never get null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppName() {
        Context context = AppContextHolder.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 构建时间 (毫秒), 没有时返回 0 */
    public static long getBuildTime() {
        String value = getMetaData(META_BUILD_TIME);
        try {
            // getMetaData has already turned the value into text with String.valueOf, and trim
            // accepts spaces around it, so " 12345 " parses to 12345. Null or non-numeric values
            // give 0.
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static String getGitBranch() {
        return getMetaData(META_GIT_BRANCH);
    }

    public static String getGitCommit() {
        return getMetaData(META_GIT_COMMIT);
    }

    private static String getMetaData(String key) {
        Context context = AppContextHolder.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all, so it is checked
            // before get.
            Object value = metaData != null ? metaData.get(key) : null;
            // String.valueOf turns non-string values, such as a number the manifest stored as an
            // Integer, into text.
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean areNotificationsEnabled() {
        return NotificationUtil.isNotificationEnabled();
    }

    /** 指定包名的应用是否已安装 */
    public static boolean isAppInstalled(String pkg) {
        try {
            // Only the exception signals absence; the returned info itself is not used.
            AppContextHolder.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 是否有应用能打开该链接 */
    public static boolean canOpenUrl(String url) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
