/*
 * One request for the resident page: the action and, when showing, the URL to load.
 */
package com.draravan.m.feature.browser.resident;

/**
 * 常驻网页的请求, 由页面以 JSON 传入, 例如 {"url": "https://..."}
 */
public class ResidentBrowserRequest {
    /**
     * showWebActivity, webActivityPageFinished 或 hideWebActivity
     */
    public String actionType;
    public String url;
}
