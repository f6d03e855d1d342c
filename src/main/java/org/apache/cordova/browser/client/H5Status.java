/*
 * Page load states whose codes rise with progress, so callers can compare a state with a
 * threshold.
 */
package org.apache.cordova.browser.client;

/**
 * H5 页面加载状态, 对应 document.readyState
 */
public enum H5Status {
    UNKNOWN(0),
    STARTED(1),
    LOADING(2),
    INTERACTIVE(3),
    COMPLETE(4);

    private final int code;

    H5Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null or any unrecognised string maps to UNKNOWN. STARTED is never returned here; the
     * controller sets it on page start.
     */
    public static H5Status fromReadyState(String readyState) {
        if ("loading".equals(readyState)) {
            return LOADING;
        } else if ("interactive".equals(readyState)) {
            return INTERACTIVE;
        } else if ("complete".equals(readyState)) {
            return COMPLETE;
        }
        return UNKNOWN;
    }
}
