/*
 * Adds per-URL back-button interception to the base controller. Pages register through GoPageEvent
 * with a listen_backbutton action, and onBackPressed looks up the WebView's current URL to let
 * that page's plugin consume the press.
 */
package org.apache.cordova.browser.controller;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import org.apache.cordova.model.GoPageEvent;

/**
 * 可拦截返回键的 WebView 控制器
 */
public class WebViewController extends BaseWebViewController {
    private ArrayMap<String, GoPageEvent> pageEvents;

    public WebViewController(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * 记录需要拦截返回键的页面
     */
    public void shouldInterceptBackButton(GoPageEvent event) {
        if (event != null && TextUtils.equals(event.getAction(), "listen_backbutton")) {
            if (pageEvents == null) {
                pageEvents = new ArrayMap<>();
            }
            // Keyed by URL, so a later registration for the same URL replaces the earlier one.
            pageEvents.put(event.getUrl(), event);
        }
    }

    /**
     * 当前页面注册了返回键拦截时交给插件处理
     *
     * @return true 表示已处理
     */
    public boolean onBackPressed() {
        if (pageEvents == null || mWebView == null) {
            return false;
        }
        // The current URL must match the registered URL exactly, so a different query or fragment
        // finds nothing.
        GoPageEvent event = pageEvents.get(mWebView.getUrl());
        // The plugin's own onBackPressed decides whether the press was consumed.
        return event != null && event.getPlugin().onBackPressed();
    }
}
