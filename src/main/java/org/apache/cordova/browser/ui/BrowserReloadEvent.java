/*
 * Event for the page identified by hash, asking for either a reload or a script run, depending on
 * whether js is empty.
 */
package org.apache.cordova.browser.ui;

import android.text.TextUtils;

/**
 * 通知 hash 对应的页面重新加载, 或执行一段 js
 */
public class BrowserReloadEvent {
    public int hash;
    public String js;

    public BrowserReloadEvent(int hash, String js) {
        this.hash = hash;
        this.js = js;
    }

    /**
     * A null or empty js means reload, so this check and shouldLoadJs always give opposite
     * answers.
     */
    public boolean shouldReloadPage() {
        return TextUtils.isEmpty(js);
    }

    public boolean shouldLoadJs() {
        return !TextUtils.isEmpty(js);
    }
}
