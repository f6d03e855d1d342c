// Stand-in for the Adjust web bridge (com.adjust.sdk.webbridge).
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

/**
 * Links the Adjust SDK to a web view. Only the app context and the web view are kept; no bridge
 * methods are called.
 */
public class AdjustBridge {
    private static Application application;
    private static WebView webView;

    public static void setApplicationContext(Application app) {
        application = app;
    }

    public static void setWebView(WebView view) {
        webView = view;
    }
}
