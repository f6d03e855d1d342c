/*
 * Empties the app's cache and files directories in place and clears the launch-time records. It
 * leaves the directories themselves and the default preferences untouched.
 */
package com.app.common.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存/数据清理
 */
public class CacheUtils {

    private CacheUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 清除应用的全部缓存数据: 缓存目录, 文件目录和启动时间记录; 默认配置 (设置, 已看过的引导) 保留
     */
    public static void clearAllData() {
        Context context = AppContextHolder.getContext();
        deleteContents(context.getCacheDir());
        // getExternalCacheDir can be null when external storage is unavailable; deleteContents
        // returns early on null.
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getFilesDir());
        LaunchTimeRecorder.getPreferences().edit().clear().commit();
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are removed first because File.delete fails on a directory that is not
            // empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // The result of delete is not checked.
            file.delete();
        }
    }
}
