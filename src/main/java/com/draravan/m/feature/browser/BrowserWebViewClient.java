/*
 * Routes every link the web view is about to load, and forwards page load events to a single
 * WebViewEventListener set by the page. Both shouldOverrideUrlLoading overloads funnel into the
 * three-argument one. That method decides in order: app-scheme or language links first, then
 * non-network links, then Cordova's own handling. Each page event first runs the Cordova
 * superclass method, then the listener if one is set.
 */
package com.draravan.m.feature.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.draravan.m.common.App;
import com.draravan.mobile.util.AppLinkRouter;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.util.AppUrlUtils;

/**
 * 浏览器页面的 WebViewClient: 页面事件交给 WebViewEventListener;
 * App 链接和切换语言的链接交给 onNewPage, 非 http(s) 链接用外部应用打开
 */
public class BrowserWebViewClient extends SystemWebViewClient {

    /**
     * Implemented by the page. setLoadFinished is called with false before onPageStarted and with
     * true before onPageFinished.
     */
    public interface WebViewEventListener {
        void setLoadFinished(WebView webView, boolean loadFinished);

        void onNewPage(String url);

        void onPageStarted(WebView webView, String url, String title);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    protected final Activity activity;
    private WebViewEventListener eventListener;

    public BrowserWebViewClient(Activity activity, SystemWebViewEngine engine) {
        super(engine);
        this.activity = activity;
    }

    public void setEventListener(WebViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading(view, url, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString(), request);
    }

    /**
     * Returning true keeps the WebView from loading the URL itself; a null URL is let through
     * unhandled.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url, @Nullable WebResourceRequest request) {
        if (url == null) {
            return false;
        }
        // These links are consumed even when no listener is set, so they never load in the web
        // view. For example, a link containing _app_lng_=en goes only to onNewPage.
        if (AppLinkRouter.isAppScheme(url) || url.contains("_app_lng_=")) {
            if (eventListener != null) {
                eventListener.onNewPage(url);
            }
            return true;
        }
        // Anything URLUtil.isNetworkUrl rejects, such as a tel: link, is handed to an external
        // app.
        if (!URLUtil.isNetworkUrl(url)) {
            AppUrlUtils.loadUrlByExternalApp(activity, url);
            return true;
        }
        // Only http and https links reach Cordova's default handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (eventListener != null) {
            eventListener.setLoadFinished(view, false);
            // The title comes from App.getTitleValue for this URL and is looked up before the page
            // has loaded.
            eventListener.onPageStarted(view, url, App.getInstance().getTitleValue(url));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (eventListener != null) {
            eventListener.setLoadFinished(view, true);
            eventListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (eventListener != null) {
            eventListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (eventListener != null) {
            eventListener.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
