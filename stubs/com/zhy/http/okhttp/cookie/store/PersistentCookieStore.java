// Stand-in for okhttputils (com.zhy.http.okhttp): cookies kept in memory and in SharedPreferences, by host.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Unlike the okhttputils store, this stub implements no CookieStore interface and offers no
 * getCookies, remove or removeAll.
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "http_cookies";

    private final SharedPreferences prefs;
    // host -> (name@domain@path -> cookie)
    private final Map<String, Map<String, Cookie>> cookies = new ConcurrentHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) continue;
            HttpUrl url = HttpUrl.parse("https://" + entry.getKey() + "/");
            if (url == null) continue;
            Map<String, Cookie> hostCookies = new ConcurrentHashMap<>();
            for (Object line : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(line));
                if (cookie != null) hostCookies.put(key(cookie), cookie);
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public void add(HttpUrl uri, List<Cookie> newCookies) {
        String host = uri.host();
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new ConcurrentHashMap<>();
            cookies.put(host, hostCookies);
        }
        for (Cookie cookie : newCookies) {
            // an already expired cookie is how a server deletes one
            if (isExpired(cookie)) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        save(host, hostCookies);
    }

    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(uri.host());
        if (hostCookies == null) return result;
        boolean changed = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (isExpired(cookie)) {
                it.remove();
                changed = true;
            } else if (cookie.matches(uri)) {
                result.add(cookie);
            }
        }
        if (changed) save(uri.host(), hostCookies);
        return result;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            // session cookies live only in memory
            if (cookie.persistent()) lines.add(cookie.toString());
        }
        prefs.edit().putStringSet(host, lines).apply();
    }
}
