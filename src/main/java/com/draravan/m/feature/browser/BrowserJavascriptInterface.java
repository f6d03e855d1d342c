/*
 * Declares the extra calls that browser page script makes on the bridge, on top of those in
 * ZZCJavascriptInterface: title, message dialog, order picture saving and load monitoring.
 */
package com.draravan.m.feature.browser;

/**
 * 浏览器页面的 zzcNativeBridge 对象
 */
public interface BrowserJavascriptInterface extends ZZCJavascriptInterface {

    void setMBrowserTitle(String title);

    void showMessageDialog(String title, String message);

    /**
     * 保存提车单图片
     */
    void saveOrderPicture();

    void onMonitorLoadError(String error);

    void onMonitorResourceTiming(String metrics);
}
