/*
 * Ready-state event built only through create, which sets all three fields at once; with no
 * setters, a status cannot change after it is posted.
 */
package com.draravan.m.model;

import android.app.Activity;

import org.apache.cordova.CordovaWebView;

/**
 * EventBus event: the document.readyState a page reported through the JS bridge.
 */
public class WebStatus {
    private Activity activity;
    private CordovaWebView cordovaWebView;
    private String readyState;

    public static WebStatus create(Activity activity, CordovaWebView cordovaWebView, String readyState) {
        WebStatus status = new WebStatus();
        status.activity = activity;
        status.cordovaWebView = cordovaWebView;
        status.readyState = readyState;
        return status;
    }

    public Activity getActivity() {
        return activity;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    /** "loading" until the page reaches "interactive" or "complete". */
    public boolean isLoading() {
        // Exact, case-sensitive match, so null, "interactive", "complete" or any other text counts
        // as not loading.
        return "loading".equals(readyState);
    }
}
