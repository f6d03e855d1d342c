/*
 * Holds one web view's URL, its optional views and clients, and its load state, and loads the URL
 * either at once or through the WebViewLoaderQueue singleton. load with lazy set hands the helper
 * to the queue, which later calls loadNow. loadNow takes the helper out of the queue, resets the
 * state flags, shows the loading view, and loads through the CordovaWebView when one is set,
 * otherwise through the plain web view. The finished and error flags are set only from outside,
 * through their setters.
 */
package org.apache.cordova.tool;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneno.common.view.XSwipeRefreshLayout;
import com.draravan.m.feature.browser.BrowserChromeClient;
import com.draravan.m.feature.browser.BrowserWebViewClient;
import com.draravan.m.model.WebStatus;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.ui.XSystemWebView;

/**
 * 一个 WebView 的加载器: 保存链接和加载状态, 立即加载或经 WebViewLoaderQueue 延迟加载
 */
public class WebViewHelper {
    /**
     * 页面最近一次 document.readyState
     */
    public WebStatus webStatus;

    private final Activity activity;
    private final XSystemWebView webView;
    private ViewGroup rootLayout;
    private ViewGroup loadingLayout;
    private XSwipeRefreshLayout refreshLayout;
    private CordovaWebView cordovaWebView;
    private BrowserWebViewClient webViewClient;
    private BrowserChromeClient webChromeClient;

    private String url;
    /**
     * Sort key in the queue: a smaller index loads first, and an equal index goes after those
     * already queued.
     */
    private int index;
    /**
     * 在队列中最多等待的毫秒数, 默认 3 秒
     */
    private int waitTime = 3000;
    /**
     * Stays true until the first loadNow call that gets past its checks.
     */
    private boolean neverLoad = true;
    private boolean loadFinished;
    private boolean error;

    public WebViewHelper(Activity activity, XSystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setRootLayout(ViewGroup rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setLoadingLayout(ViewGroup loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    public void setSwipeRefreshLayout(XSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }

    public void setWebViewClient(BrowserWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(BrowserChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public WebViewHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 在延迟加载队列中的顺序, 越小越先加载
     */
    public WebViewHelper setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * 在队列中最多等待的毫秒数
     */
    public WebViewHelper setWaitTime(int waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public int getWaitTime() {
        return waitTime;
    }

    /**
     * @param lazy true 时经队列加载
     */
    public void load(boolean lazy) {
        // An empty URL neither loads nor joins the queue.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (lazy) {
            // The queue loads at once when nothing else is loading, so lazy does not always mean
            // later.
            WebViewLoaderQueue.getInstance().add(this);
        } else {
            loadNow();
        }
    }

    /**
     * 停止正在进行的加载后重新加载
     */
    public void loadMust(boolean lazy) {
        if (webView != null) {
            // Stops the current load first so the reload is not mixed with it; the stop happens
            // even when the URL is empty and nothing reloads.
            webView.stopLoading();
        }
        load(lazy);
    }

    public void loadNow() {
        // Nothing happens for an empty URL or a finishing activity, and in that case the helper
        // stays in the queue if it was there.
        if (TextUtils.isEmpty(url) || activity.isFinishing()) {
            return;
        }
        // Taken out of the queue so that neither its wait timer nor a later popAndLoadUrl loads it
        // a second time.
        WebViewLoaderQueue.getInstance().remove(this);
        neverLoad = false;
        // Cleared for the new load; whoever watches the page sets them again.
        loadFinished = false;
        error = false;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The CordovaWebView wins when both views are set.
        if (cordovaWebView != null) {
            cordovaWebView.loadUrl(url);
        } else if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean isNeverLoad() {
        return neverLoad;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public View getLoadingLayout() {
        return loadingLayout;
    }

    public XSwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public BrowserChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public XSystemWebView getWebView() {
        return webView;
    }
}
