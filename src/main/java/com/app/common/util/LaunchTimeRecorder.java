/*
 * Stores the start and end times of the latest launch in a separate SharedPreferences file, so
 * they survive a restart. Callers compare getStartTime with getEndTime, and both read -1 until
 * they are first written.
 */
package com.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 启动耗时记录: 启动开始时 recordStart, 启动完成时 recordEnd.
 * 下次启动读取到 start 晚于 end, 说明上次启动开始后没有走到结束 (例如启动过程中崩溃).
 */
public class LaunchTimeRecorder {

    private static final String PREFS_NAME = "launch_time";
    private static final String KEY_START = "start_time";
    private static final String KEY_END = "end_time";

    private LaunchTimeRecorder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 启动时间记录单独存放, clear 只清除这些记录 */
    public static SharedPreferences getPreferences() {
        // CacheUtils.clearAllData clears this file through this method.
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 记录启动开始 */
    public static void recordStart() {
        // commit writes synchronously, so the start time is on disk before the launch continues,
        // even if the process dies right after.
        getPreferences().edit().putLong(KEY_START, System.currentTimeMillis()).commit();
    }

    /** 记录启动结束 */
    public static void recordEnd() {
        getPreferences().edit().putLong(KEY_END, System.currentTimeMillis()).commit();
    }

    /** 最近一次启动开始时间, 没有记录时 -1 */
    public static long getStartTime() {
        return getPreferences().getLong(KEY_START, -1L);
    }

    /** 最近一次启动结束时间, 没有记录时 -1 */
    public static long getEndTime() {
        return getPreferences().getLong(KEY_END, -1L);
    }
}
