/*
 * Base for request callbacks that are tied to one RequestHost. Subclasses must implement
 * onResponse and may override the default error and finish handling.
 */
package callback;

import android.text.TextUtils;

import com.app.common.util.ToastUtil;

import request.RequestHost;

/**
 * Callback of a ZApiClient call, run on the main thread: onResponse with the answer's data on
 * success, onError on failure, then onFinish either way. By default a failure message is shown as
 * a toast; isHandleError() returning false keeps it silent.
 */
public abstract class ApiCallback<T> {
    /**
     * Fixed at construction and never reassigned, so a callback always reports the same host.
     */
    private final RequestHost host;

    public ApiCallback(RequestHost host) {
        this.host = host;
    }

    public RequestHost getHost() {
        return host;
    }

    public boolean isHandleError() {
        return true;
    }

    public abstract void onResponse(T response);

    public void onError(int status, String message) {
        // Both checks must pass, so a null or empty message never shows a toast, even when error
        // handling is on.
        if (isHandleError() && !TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        }
    }

    public void onFinish() {
    }
}
