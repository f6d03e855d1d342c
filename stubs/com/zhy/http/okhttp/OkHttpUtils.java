// Stand-in for okhttputils (com.zhy.http.okhttp, customised fork): entry point of the request builders.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    /** The app hands in its own client (timeouts, cookies, interceptors). */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            // Replaces any existing instance on every call; okhttputils keeps the first instance
            // it made and ignores clients passed in later.
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) instance = new OkHttpUtils(null);
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** Runs the call; the callback runs on the main thread unless the call says otherwise. */
    @SuppressWarnings("unchecked")
    public void execute(final RequestCall requestCall, Callback callback) {
        final Callback cb = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        final int id = requestCall.getId();
        final boolean onMain = requestCall.isCallbackInMainThread();
        deliver(onMain, () -> cb.onBefore(requestCall.getRequest(), id));
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(onMain, call, e, cb, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Success is fixed to a 2xx status here; okhttputils instead asks the
                    // callback's validateReponse, which defaults to the same test.
                    if (!response.isSuccessful()) {
                        sendFail(onMain, call, new IOException("HTTP status " + response.code()), cb, id);
                        return;
                    }
                    final Object o = cb.parseNetworkResponse(response, id);
                    deliver(onMain, () -> {
                        cb.onResponse(o, id);
                        cb.onAfter(id);
                    });
                } catch (Exception e) {
                    sendFail(onMain, call, e, cb, id);
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }

    private void sendFail(boolean onMain, final Call call, final Exception e, final Callback cb, final int id) {
        deliver(onMain, () -> {
            cb.onError(call, e, id);
            cb.onAfter(id);
        });
    }

    private void deliver(boolean onMain, Runnable r) {
        if (onMain && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }
}
