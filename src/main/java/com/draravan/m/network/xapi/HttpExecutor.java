/*
 * Single entry point for okhttputils calls. initClient installs the shared OkHttpClient. execute
 * either runs the call, or, for a ResponseCallback with the cache policy and a cached body,
 * answers from that body without any request. Every ResponseCallback gets its cache key set from
 * the call's URL before either path is taken.
 */
package com.draravan.m.network.xapi;

import android.os.Handler;
import android.os.Looper;

import com.draravan.m.network.xapi.response.ResponseCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;

/**
 * Runs okhttputils calls on the app's client. A ResponseCallback with the "cache" policy is
 * answered from its cache when a cached body exists.
 */
public class HttpExecutor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    /** Every okhttputils request from now on uses this client. */
    public static void initClient(OkHttpClient client) {
        OkHttpUtils.initClient(client);
    }

    public void execute(RequestCall call, Callback<?> callback) {
        if (callback instanceof ResponseCallback) {
            ResponseCallback<?> cb = (ResponseCallback<?>) callback;
            cb.setCacheKey(cb.getUrl(call));
            if (ResponseCallback.POLICY_CACHE.equals(cb.getCachePolicy())) {
                // Null means nothing is cached, and the call goes to the network as usual.
                String cached = cb.readCache();
                if (cached != null) {
                    Runnable answer = () -> deliver(cb, cached, call.getId());
                    // A call that wants main-thread callbacks but is executed from another thread
                    // gets the cached answer posted to the main looper; otherwise the answer runs
                    // synchronously here.
                    if (call.isCallbackInMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(answer);
                    } else {
                        answer.run();
                    }
                    // Returning here skips the network entirely, so this path never refreshes a
                    // cached answer.
                    return;
                }
            }
        }
        call.execute(callback);
    }

    private static <T> void deliver(ResponseCallback<T> cb, String body, int id) {
        // onAfter follows onResponse, so work a callback finishes in onAfter also runs for cached
        // answers.
        cb.onResponse(cb.processResponseBody(body, id), id);
        cb.onAfter(id);
    }
}
