/*
 * Holds the process-wide debug flag and log threshold, and routes app logging through
 * android.util.Log under one tag. init must run once the app context is available, because it
 * reads the debuggable flag and the stored level; until then the threshold is INFO. The level is
 * kept as the matching Log priority: the LEVELS index plus Log.VERBOSE gives the priority, and the
 * reverse gives the index.
 */
package com.draravan.mobile.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.app.common.util.AppContextHolder;
import com.app.common.util.PrefsUtils;
import com.draravan.m.network.NetworkEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The app's environment: debug flag and a log with a level that the debug screen can change.
 */
public class AppEnvUtils {
    public static final String TAG = "AppEnv";
    public static final String KEY_LOG_LEVEL = "app_log_level";
    /**
     * The order follows the Log priorities VERBOSE (2) to ERROR (6), so index i is priority 2 + i.
     */
    private static final List<String> LEVELS = Arrays.asList("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR");

    private static boolean debug;
    private static int logLevel = Log.INFO;

    /** Reads the debuggable flag and the stored log level; debug builds log from DEBUG up. */
    public static void init() {
        debug = ListUtil.isDebuggable(AppContextHolder.getContext());
        // Example: a stored "WARN" is index 3, giving 2 + 3 = Log.WARN. A stored string not in
        // LEVELS gives index -1, which is clamped to 0, so the level becomes VERBOSE.
        logLevel = Log.VERBOSE + Math.max(0, LEVELS.indexOf(PrefsUtils.getString(KEY_LOG_LEVEL, debug ? "DEBUG" : "INFO")));
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getLogLevel() {
        // Maps the priority back to its name. For example, Log.INFO (4) minus 2 is index 2, which
        // is "INFO".
        return LEVELS.get(logLevel - Log.VERBOSE);
    }

    /** One of VERBOSE, DEBUG, INFO, WARN, ERROR; kept across restarts. */
    public static void setLogLevel(String level) {
        int index = LEVELS.indexOf(level);
        // Unknown names are ignored, so both the level and the stored value stay unchanged.
        if (index >= 0) {
            logLevel = Log.VERBOSE + index;
            PrefsUtils.putString(KEY_LOG_LEVEL, level);
        }
    }

    /**
     * After a host switch: the web cookies and storage belong to the old host.
     */
    public static void clearEnvCache() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        android.webkit.WebStorage.getInstance().deleteAllData();
        logInfo("env cache cleared, host " + NetworkEnvironment.getHostLabel());
    }

    public static void log(String msg) {
        logDebug(msg);
    }

    public static void logDebug(String msg) {
        // Messages below the threshold are dropped; String.valueOf turns a null message into
        // "null".
        if (logLevel <= Log.DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        if (logLevel <= Log.INFO) Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        logError("", e);
    }

    public static void logError(String msg, Throwable e) {
        if (logLevel <= Log.ERROR) Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logException(Throwable e) {
        logError(e);
    }

    /** A file the media scanner has just added (e.g. a camera photo). */
    public static void onMediaScanned(String path) {
        logDebug("media scanned: " + path);
    }
}
