// Stand-in for okhttputils (com.zhy.http.okhttp): cookie storage used by a CookieJar.
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void add(HttpUrl uri, List<Cookie> cookies);

    List<Cookie> get(HttpUrl uri);

    boolean removeAll();
}
