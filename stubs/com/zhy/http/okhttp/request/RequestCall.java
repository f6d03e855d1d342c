// Stand-in for okhttputils (com.zhy.http.okhttp): one built request, run through the shared client.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private Call call;
    private boolean callbackInMainThread = true;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Fork member: false lets the callback run on okhttp's thread. */
    public RequestCall setCallbackInMainThread(boolean callbackInMainThread) {
        this.callbackInMainThread = callbackInMainThread;
        return this;
    }

    public boolean isCallbackInMainThread() {
        return callbackInMainThread;
    }

    public Call getCall() {
        if (call == null) {
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        }
        return call;
    }

    public Request getRequest() {
        return request;
    }

    /** The builders set no request id, so every call has 0. */
    public int getId() {
        return 0;
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
