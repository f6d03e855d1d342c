/*
 * Runs the app's start-up in a fixed order: preInit before the config exists, then init in the
 * main process, then onActivityCreated for each new activity, then prepareLaunch from the splash
 * screen. Push work needs two things, the stored user switch and an initialized Firebase app. The
 * top-bar methods return fixed answers.
 */
package com.draravan.m.common;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.app.common.util.LaunchTimeRecorder;
import com.app.common.util.PrefsUtils;
import com.app.common.util.ProcessUtils;
import com.calneno.common.tool.permission.PermissionRequest;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.app.feature.messaging.PushClient;
import com.draravan.feature.analytics.AdjustUtils;
import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.analytics.SentryReporter;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.m.feature.launch.GuideVersions;
import com.draravan.m.tool.image.ScreenshotDetector;
import com.google.firebase.FirebaseApp;

import org.greenrobot.eventbus.EventBus;

/**
 * Start-up steps of the app: preInit and init from App.onCreate, the per-activity step, and the
 * launch tasks the splash screen waits for.
 */
public class ConfigUtils {
    /**
     * Preference key read by isPushEnabled; turning push off means writing false under this key.
     */
    public static final String KEY_PUSH_ENABLED = "push_enabled";

    /** Splash screens created in this process. */
    public static int launchCount;

    /**
     * Runs before appConfig is filled, so it uses nothing from it. A WebView in a second process
     * needs its own data directory (API 28+).
     */
    public static void preInit() {
        // setDataDirectorySuffix only takes effect before the process creates its first WebView,
        // so this must run first. Application.getProcessName exists from API 28, which matches the
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !ProcessUtils.isMainProcess()) {
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
    }

    /**
     * Main-process start-up: permission dialog text, crash and analytics reporters, install
     * attribution and the push token.
     */
    public static void init() {
        App app = App.getInstance();
        // The interceptor is set before any SDK starts, so permission requests made by the steps
        // below already go through it.
        PermissionRequest.setGlobalInterceptor(new AppPermissionHandler());
        // Sentry starts before the analytics and attribution SDKs, so failures in those later
        // steps can be reported.
        SentryReporter.initSentry();
        AdjustUtils.init();
        SensorsTracker.getInstance().initSdk();
        HomeNavigator.initOpenInstall();
        HomeNavigator.retryOpenInstallInit();
        // Both checks must pass. With the switch off, or with no FirebaseApp initialized, no token
        // refresh is tried during this start-up.
        if (isPushEnabled() && isPushReady()) {
            PushClient.getInstance().refreshToken(app);
        }
    }

    /** The user's push switch, on unless turned off. */
    public static boolean isPushEnabled() {
        return PrefsUtils.getBoolean(KEY_PUSH_ENABLED, true);
    }

    /** Push needs a configured Firebase app. */
    public static boolean isPushReady() {
        return !FirebaseApp.getApps(App.getInstance()).isEmpty();
    }

    /**
     * The first activity starts the app's one screenshot detector; App stops any previous one.
     */
    public static void onActivityCreated(Activity activity) {
        // Only the first call creates a detector; later activities find it non-null and leave it
        // in place.
        if (App.getInstance().getScreenshotDetector() == null) App.getInstance().setScreenshotDetector(new ScreenshotDetector(activity).start((Uri uri, long timestamp) -> false));
    }

    public static boolean hasShownGuide() {
        return !GuideVersions.needsGuide();
    }

    /**
     * Records the launch start, starts the home tab config fetch, then posts the event that
     * SplashActivity.onTaskCompleted waits for. The splash calling this is registered already; a
     * sticky event would stay and reach the next splash of this process at its register, which
     * would open the home once more.
     */
    public static void prepareLaunch() {
        LaunchTimeRecorder.recordStart();
        // The fetch is called with a null argument and not awaited; the event below is posted as
        // soon as the fetch has started.
        HomeTabManager.getInstance().fetchConfig(null);
        EventBus.getDefault().post(new AppSerializable());
    }

    /** The top bar's right buttons are on in this app. */
    public static boolean isTopbarRightEnabled() {
        return true;
    }

    /** Every page of this app can hold the right buttons. */
    public static boolean isTopbarRightSupported() {
        return true;
    }
}
