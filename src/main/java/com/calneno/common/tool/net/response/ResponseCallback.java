/*
 * An ApiCallback that accepts any host object, passing it to the superclass only when it is a
 * RequestHost and null otherwise. It can show a loading indicator tied to the request:
 * setProgressDialog shows the indicator immediately, and onFinish hides it after the superclass
 * has finished.
 */
package com.calneno.common.tool.net.response;

import androidx.annotation.Nullable;

import callback.ApiCallback;
import loading.LoadingCallback;
import request.RequestHost;

/**
 * 网络回调：宿主可以是 RequestHost 或 RxLifeViewModel 等任意对象；设置了加载提示时，
 * 设置即显示，请求结束（onFinish）时隐藏
 */
public abstract class ResponseCallback<T> extends ApiCallback<T> {
    private LoadingCallback progressDialog;

    public ResponseCallback(@Nullable Object host) {
        super(host instanceof RequestHost ? (RequestHost) host : null);
    }

    public void setProgressDialog(@Nullable LoadingCallback dialog) {
        progressDialog = dialog;
        if (dialog != null) {
            dialog.showLoading(null);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (progressDialog != null) {
            progressDialog.hideLoading();
        }
    }
}
