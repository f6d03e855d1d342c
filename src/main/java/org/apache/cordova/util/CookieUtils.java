/*
 * Reads and flushes the cookies that CookieManager holds for the base URL from NetworkEnvironment,
 * and sets cookie acceptance for a web view. getCookies parses the header string that getCookie
 * returns into a map, and getValue looks up one name in that map.
 */
package org.apache.cordova.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.draravan.m.network.NetworkEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView 的 Cookie(当前站点)
 */
public class CookieUtils {

    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Turns cookies on for the whole app, not just this web view, before setting the
        // third-party rule.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, accept);
    }

    /**
     * 当前站点的 Cookie 字符串, 例如 "userid=1; erc_login=1"
     */
    public static String getCookie() {
        return CookieManager.getInstance().getCookie(NetworkEnvironment.getBaseUrl(false));
    }

    /**
     * 当前站点的 Cookie, 没有时返回 null
     */
    public static Map<String, String> getCookies() {
        String cookie = getCookie();
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        Map<String, String> cookies = new HashMap<>();
        for (String pair : cookie.split(";")) {
            // Splits at the first '=', so a value containing '=' stays whole. Items without a name
            // are skipped, and a repeated name keeps its last value.
            int index = pair.indexOf('=');
            if (index > 0) {
                cookies.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return cookies;
    }

    public static String getValue(String name) {
        Map<String, String> cookies = getCookies();
        return cookies != null ? cookies.get(name) : null;
    }

    public static void flushCookies() {
        // Writes the cookies held in memory to storage.
        CookieManager.getInstance().flush();
    }
}
