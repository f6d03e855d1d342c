/*
 * Callback interface that a WebView host implements so the controller can report page events back
 * to it. Only setWebViewLoader has to be implemented. Every other method has an empty default, so
 * a host overrides just the events it needs. The two file chooser methods return false unless a
 * host overrides them.
 */
package org.apache.cordova.browser.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.tool.WebViewHelper;

/**
 * WebView 所在的页面(Fragment 或 Activity), 接收 BaseWebViewController 的页面回调
 */
public interface IControllerView {

    /**
     * 控制器 init 时创建了加载器
     */
    void setWebViewLoader(WebViewHelper loader);

    default void onPageStarted(WebView webView, String url) {
    }

    default void onPageFinished(WebView webView, String url) {
    }

    default void onReadyStateChanged(WebView webView, String url, H5Status status) {
    }

    default void onReceivedTitle(WebView webView, String title) {
    }

    default void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    default void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    default void onMonitorResourceTiming(String metrics) {
    }

    /**
     * 页面要打开新链接
     */
    default void onNewPage(WebView webView, String url) {
    }

    default boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return false;
    }

    default boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        return false;
    }
}
