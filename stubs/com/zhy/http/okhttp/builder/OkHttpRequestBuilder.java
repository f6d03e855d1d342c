// Stand-in for okhttputils (com.zhy.http.okhttp): common part of the request builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    /** Starts the okhttp request with url and headers; the subclass adds method and body. */
    protected Request.Builder newRequestBuilder(String requestUrl) {
        // A null url fails inside okhttp's own Request.Builder here, whereas okhttputils rejects
        // it earlier with an IllegalArgumentException.
        Request.Builder builder = new Request.Builder().url(requestUrl);
        Headers.Builder hb = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                hb.add(e.getKey(), e.getValue());
            }
        }
        return builder.headers(hb.build());
    }

    public abstract RequestCall build();
}
