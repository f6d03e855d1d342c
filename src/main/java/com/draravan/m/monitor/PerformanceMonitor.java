/*
 * Singleton that forwards page resource timings to analytics. onResourceTiming only delegates to
 * reportResourceTiming, which parses the JSON text, tags it with an identity number for the web
 * view and tracks it as a "resource_timing" app log.
 */
package com.draravan.m.monitor;

import android.webkit.WebView;

import com.draravan.m.analytics.SensorsTracker;
import com.draravan.mobile.util.AppEnvUtils;

import org.json.JSONObject;

/**
 * Reports the resource timings a web page measures (sent through the JS bridge as JSON) to the
 * analytics log.
 */
public class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * May run on the bridge thread; the web view is only passed along as the page reference.
     */
    public void reportResourceTiming(String metrics, WebView webView) {
        try {
            JSONObject appLog = new JSONObject(metrics);
            // The identity hash lets events from the same WebView instance share a number; a null
            // view is tagged 0.
            appLog.put("webview", webView == null ? 0 : System.identityHashCode(webView));
            SensorsTracker.getInstance().trackAppLog("resource_timing", appLog);
        } catch (Exception e) {
            // Malformed metrics JSON is only logged, so the caller never sees an exception.
            AppEnvUtils.logError(e);
        }
    }

    public void onResourceTiming(String metrics, WebView webView) {
        reportResourceTiming(metrics, webView);
    }
}
