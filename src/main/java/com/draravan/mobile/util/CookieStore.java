/*
 * Copies OkHttp cookies into the WebView cookie manager, then flushes them so they persist.
 */
package com.draravan.mobile.util;

import android.webkit.CookieManager;

import java.util.List;

import okhttp3.Cookie;

/**
 * Hands cookies from native responses to the WebView, so pages and CookieUtils see them.
 */
public class CookieStore {

    public static void saveCookies(List<Cookie> cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            manager.setCookie((cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path(), cookie.toString());
        }
        manager.flush();
    }
}
