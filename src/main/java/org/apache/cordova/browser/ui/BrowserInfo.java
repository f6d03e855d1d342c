/*
 * Holds one page url, set in the constructor and publicly changeable.
 */
package org.apache.cordova.browser.ui;

/**
 * 页面信息
 */
public class BrowserInfo {
    public String url;

    public BrowserInfo(String url) {
        this.url = url;
    }
}
