// Stand-in for the Adjust web bridge (com.adjust.sdk.webbridge).
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

/**
 * Links the Adjust SDK to a web view. No page here calls the bridge, so nothing is linked or kept.
 */
public class AdjustBridge {
    public static void setApplicationContext(Application app) {
    }

    public static void setWebView(WebView view) {
    }
}
