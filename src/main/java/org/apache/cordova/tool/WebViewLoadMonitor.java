/*
 * Times each load from onPageStarted to onPageInteractive and reports it, or the load's errors, as
 * a "webview_load" app log through SensorsTracker. onPageStarted resets the start time and the
 * reported flag. A success report is sent once per load, and a network error marks the load as
 * reported, so no later success is sent for it.
 */
package org.apache.cordova.tool;

import android.os.SystemClock;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.draravan.m.analytics.SensorsTracker;
import com.draravan.mobile.util.AppEnvUtils;

import org.json.JSONObject;

/**
 * 统计页面从开始加载到可交互的耗时, 以及加载错误, 上报 app log "webview_load"
 */
public class WebViewLoadMonitor {
    private String mUrl;
    private long mStartTime;
    private boolean mReported;

    public void onPageStarted(WebView webView, String url) {
        mUrl = url;
        mStartTime = SystemClock.elapsedRealtime();
        mReported = false;
    }

    /**
     * 每次加载只上报一次
     */
    public void onPageInteractive(WebView webView, String url) {
        // A zero start time means onPageStarted never ran, so there is no duration to report.
        if (mReported || mStartTime == 0) {
            return;
        }
        mReported = true;
        report(url, 0, null, SystemClock.elapsedRealtime() - mStartTime);
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        mReported = true;
        // The duration is 0 when no start was recorded.
        report(failingUrl, errorCode, description, mStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - mStartTime);
    }

    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // 只统计页面本身的 http 错误, 不统计页面中的资源
        if (request == null || !request.isForMainFrame() || errorResponse == null) {
            return;
        }
        // Sent with duration 0 and without setting mReported, so the same load can still report a
        // success afterwards.
        report(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), 0);
    }

    private void report(String url, int errorCode, String message, long duration) {
        try {
            JSONObject appLog = new JSONObject();
            // A null URL falls back to the one recorded by onPageStarted; code 0 stands for a load
            // without error.
            appLog.put("url", url != null ? url : mUrl);
            appLog.put("duration", duration);
            appLog.put("code", errorCode);
            if (message != null) {
                appLog.put("message", message);
            }
            SensorsTracker.getInstance().trackAppLog("webview_load", appLog);
        } catch (Exception e) {
            AppEnvUtils.logError(e);
        }
    }
}
