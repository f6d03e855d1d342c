/*
 * Event object that pairs the web view of the page that set the right-side "..." menu with that
 * menu's items, kept as raw JSON text and filled only through the setters.
 */
package com.draravan.m.feature.topbar;

import org.apache.cordova.CordovaWebView;

/**
 * 页面设置了导航栏右侧 "..." 菜单
 */
public class RightBarPopoverEvent {
    private CordovaWebView cordovaWebView;
    private String itemsJson;

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    public void setItems(String itemsJson) {
        this.itemsJson = itemsJson;
    }

    public String getItemsJson() {
        return itemsJson;
    }
}
