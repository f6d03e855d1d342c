/*
 * Ties the home tab web views to BaseWebViewController with their hosting activity; it adds no
 * behaviour, so everything comes from the base class.
 */
package com.draravan.m.feature.home;

import android.app.Activity;

import androidx.annotation.NonNull;

import org.apache.cordova.browser.controller.BaseWebViewController;

/**
 * Controller for the web views of the home tabs; each tab sets its own web view id through
 * setWebViewId before the view is inflated.
 */
public class HomeWebViewController extends BaseWebViewController {

    public HomeWebViewController(@NonNull Activity activity) {
        super(activity);
    }
}
