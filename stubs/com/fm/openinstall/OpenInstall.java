// Stand-in for the OpenInstall SDK (com.fm.openinstall).
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.Error;

import java.util.Map;

/**
 * Install/wake-up attribution. Its server is not reachable here, so queries answer with a network
 * error, as the SDK does offline.
 */
public final class OpenInstall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context appContext;

    private OpenInstall() {
    }

    public static void init(Context context, Configuration configuration) {
        appContext = context.getApplicationContext();
    }

    /** Install parameters, answered on the main thread within timeoutSeconds. */
    public static void getInstall(final AppInstallListener listener, int timeoutSeconds) {
        // timeoutSeconds is ignored and no AppData is ever given: the error is notInit before init
        // and network after it, while the real SDK asks its server within the timeout and can
        // return install parameters.
        final Error error = appContext == null ? Error.notInit() : Error.network();
        MAIN.post(() -> listener.onInstallFinish(null, error));
    }

    /** Wake-up parameters of an intent that opened the app from a link; other intents are ignored. */
    public static void getWakeUp(Intent intent, final AppWakeUpListener listener) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        final Error error = appContext == null ? Error.notInit() : Error.network();
        MAIN.post(() -> listener.onWakeUpFinish(null, error));
    }

    /** Effect points are sent to the attribution server; offline they are dropped. */
    public static void reportEffectPoint(String pointId, long pointValue) {
        reportEffectPoint(pointId, pointValue, null);
    }

    public static void reportEffectPoint(String pointId, long pointValue, Map<String, String> extraMap) {
    }
}
