/*
 * Chrome client for BrowserActivity's Cordova web view. It keeps the activity for subclasses and
 * answers the old file chooser hook.
 */
package com.draravan.m.feature.browser;

import android.net.Uri;
import android.webkit.ValueCallback;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 浏览器页面的 WebChromeClient
 */
public class BrowserChromeClient extends SystemWebChromeClient {
    protected final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity activity, SystemWebViewEngine engine) {
        super(engine);
        this.activity = activity;
    }

    /**
     * 旧版 WebView 的文件选择(input type=file)
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Answers at once with null, which the WebView takes as no file chosen, so the page's
        // request does not stay open.
        uploadFile.onReceiveValue(null);
    }
}
