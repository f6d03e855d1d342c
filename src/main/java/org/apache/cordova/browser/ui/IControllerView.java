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

    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView, String url);

    void onReadyStateChanged(WebView webView, String url, H5Status status);

    void onReceivedTitle(WebView webView, String title);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);

    void onMonitorResourceTiming(String url);

    /**
     * 页面要打开新链接
     */
    void onNewPage(WebView webView, String url);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback);

    boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture);
}
