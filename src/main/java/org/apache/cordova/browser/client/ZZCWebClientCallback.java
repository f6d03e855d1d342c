/*
 * Routes file-input requests from a page to the controller's FileChooserFacade. The old single-Uri
 * path and the newer Uri-array path both use it, and without a controller both report that they
 * handled nothing.
 */
package org.apache.cordova.browser.client;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.browser.controller.WebViewController;

/**
 * 页面选择文件(input type=file), 交给控制器的 FileChooserFacade 处理
 */
public class ZZCWebClientCallback {
    private final WebViewController mController;

    public ZZCWebClientCallback(WebViewController controller) {
        this.mController = controller;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        if (mController == null) {
            // Returning false tells the caller that the request was not taken.
            return false;
        }
        mController.getFileChooserFacade().showFileChooser("*/*", false, true, filePathCallback);
        return true;
    }

    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        if (mController == null) {
            return false;
        }
        // A non-empty capture string becomes true for the second argument, and the page's
        // acceptType is passed through as given.
        mController.getFileChooserFacade().openFileChooser(acceptType, !TextUtils.isEmpty(capture), true, filePathCallback);
        return true;
    }
}
