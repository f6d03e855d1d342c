/*
 * Adapts the EventBus Logger interface to android.util.Log, mapping java.util.logging levels onto
 * Android priorities and writing each message under one fixed tag. A static probe records whether
 * the Android Log class can be loaded. Callers can read that result through isAndroidLogAvailable.
 */
package logging;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

public class AndroidEventLogger implements Logger {
    private static final boolean androidLogAvailable;
    private final String tag;

    static {
        boolean available = true;
        try {
            Class.forName("android.util.Log");
        } catch (ClassNotFoundException ignored) {
            available = false;
        }

        androidLogAvailable = available;
    }

    public AndroidEventLogger(String tag) {
        this.tag = tag;
    }

    public static boolean isAndroidLogAvailable() {
        return androidLogAvailable;
    }

    /**
     * Uses the standard Level values. FINEST and FINER (below 500) map to VERBOSE, FINE and CONFIG
     * to DEBUG, INFO (800) to INFO, WARNING (900) to WARN, and SEVERE (1000) and above to ERROR.
     */
    private int toAndroidPriority(Level level) {
        int intVal = level.intValue();
        if (intVal < 800) {
            return intVal < 500 ? Log.VERBOSE : Log.DEBUG;
        } else if (intVal < 900) {
            return Log.INFO;
        } else {
            return intVal < 1000 ? Log.WARN : Log.ERROR;
        }
    }

    @Override
    public void log(Level level, String msg, Throwable throwable) {
        // OFF is compared by identity, so only the Level.OFF constant itself is skipped.
        if (level != Level.OFF) {
            int androidLevel = this.toAndroidPriority(level);
            // The stack trace text follows the message after a newline.
            String stacktrace = "\n" + Log.getStackTraceString(throwable);
            Log.println(androidLevel, this.tag, msg + stacktrace);
        }

    }

    @Override
    public void log(Level level, String msg) {
        if (level != Level.OFF) {
            int androidLevel = this.toAndroidPriority(level);
            Log.println(androidLevel, this.tag, msg);
        }

    }
}
