// Stand-in for okhttputils (com.zhy.http.okhttp): one built request, run through the shared client.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;
    private boolean callbackInMainThread = true;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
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

    public int getId() {
        return id;
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }

    /** Synchronous form. */
    public Response execute() throws IOException {
        return getCall().execute();
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
