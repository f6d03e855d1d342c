/*
 * Hosts a Cordova web view that loads a URL passed in the intent, with resources forced to the
 * default configuration and web settings that enable DOM storage, mixed content, third-party
 * cookies and JavaScript. createViews configures the web view once Cordova has built it. Every
 * page navigation is sent to a new instance of this activity instead of loading in place, and
 * onDestroy detaches the web view before the base teardown.
 */
package com.draravan.m.feature.test;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.draravan.m.common.App;
import com.draravan.m.feature.browser.BrowserWebViewClient;
import com.draravan.mobile.util.NetworkUtils;
import com.app.common.util.AppContextHolder;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.util.CookieUtils;

/**
 * Android H5开发调试时使用的WebView测试页
 */

public class WebViewTestActivity extends CordovaActivity {

    /**
     * The URL travels in the test_url extra that onCreate reads.
     */
    public static Intent createIntent(Context context, String url) {

        Intent intent = new Intent(context, WebViewTestActivity.class);
        intent.putExtra("test_url", url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("test_url");
        // An empty or missing extra keeps the inherited launchUrl.
        if (!TextUtils.isEmpty(url)) {

            launchUrl = url;
        }
        loadUrl(launchUrl);
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every call resets the shared Resources object to a default configuration, so settings
        // such as the user's font scale do not apply on this screen.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(SystemWebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        //H5数据库本地存储开启
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);


        webSettings.setUserAgentString(App.getInstance().getUserAgentFor(webView));
        // Network state is read once when the view is configured, so the cache mode does not
        // follow later connectivity changes.
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.getContext());
        if (networkAvailable) {
            //根据cache-control决定是否从网络上取数据
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        //允许加载Http和Https混合的页面
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //引入cookie支持, 并支持第三方Cookie
        CookieUtils.setAcceptThirdPartyCookies(webView, true);

        webSettings.setJavaScriptEnabled(true);

        // Downloads are handed to whatever external activity handles ACTION_VIEW for the URL; with
        // none installed the download is dropped.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)
                -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        });
        webView.setNetworkAvailable(NetworkUtils.isNetworkAvailable(AppContextHolder.getContext()));
        // The cast expects the Cordova engine to be a SystemWebViewEngine, matching the
        // SystemWebView cast in createViews.
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(WebViewTestActivity.this, (SystemWebViewEngine) appView.getEngine()) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url, @Nullable WebResourceRequest request) {

                // Each navigation opens a new instance of this activity with the target URL, and
                // returning true stops the current page from loading it.
                startActivity(WebViewTestActivity.createIntent(WebViewTestActivity.this.getApplicationContext(), url));
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }


    @Override
    protected void createViews() {
        // super.createViews must run first so that appView exists before it is configured.
        super.createViews();
        SystemWebView webView = (SystemWebView) appView.getView();
        configureWebView(webView);
    }

    @Override
    public void onDestroy() {
        CordovaWebView appView = this.appView;
        // The web view is removed from its parent and its children are cleared before
        // super.onDestroy; any error there is printed and teardown continues.
        if (appView != null) {
            WebView webView = (WebView) appView.getView();
            if (webView != null) {

                try {
                    ViewParent parent = webView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {

                        ViewGroup viewGroup = (ViewGroup) parent;
                        viewGroup.removeView(webView);
                    }
                    webView.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();

    }
}
