/*
 * Cordova web controller for the alert, with a transparent WebView, no loading or error views, and
 * history cleared each time the content is shown.
 */
package com.draravan.m.feature.browser.alert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class AlertWebViewController extends BaseWebViewController {

    public AlertWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Transparent so that the fragment's transparent background stays see-through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void showContentView() {
        super.showContentView();
        // Runs after the base call, so pages loaded before showing cannot be navigated back to.
        mWebView.clearHistory();
    }

    @Override
    protected View createLoadingView() {
        // Returning null supplies no separate loading view.
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }
}
