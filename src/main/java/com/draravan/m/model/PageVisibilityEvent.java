/*
 * Mutable event holder whose WebView stays null until setMainView is called.
 */
package com.draravan.m.model;

import android.webkit.WebView;

/**
 * EventBus event: the page shown in mainView became visible.
 */
public class PageVisibilityEvent {
    private WebView mainView;

    public WebView getMainView() {
        return mainView;
    }

    public void setMainView(WebView mainView) {
        this.mainView = mainView;
    }
}
