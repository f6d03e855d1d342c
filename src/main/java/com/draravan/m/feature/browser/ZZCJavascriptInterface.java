/*
 * Calls the page makes on its bridge object: the getters hand device state back to the page, and
 * the void methods report page values and ready-state changes.
 */
package com.draravan.m.feature.browser;

/**
 * 注入页面的 zzcNativeBridge 对象的公共方法
 */
public interface ZZCJavascriptInterface {

    boolean networkIsAvailable();

    int getNetworkType();

    String getUserLocation();

    int getNotchHeight();

    String getSystemLanguage();

    void onReceiveJavascriptValue(String key, String type, String value);

    /**
     * 页面 document.readyState 变化
     */
    void onReadyStateChanged(String url, String value);
}
