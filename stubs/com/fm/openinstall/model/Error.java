// Stand-in for the OpenInstall SDK (com.fm.openinstall): query error; network errors may be retried.
package com.fm.openinstall.model;

public class Error {
    private final int errorCode;
    private final String errorMsg;
    private final boolean retry;

    private Error(int errorCode, String errorMsg, boolean retry) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.retry = retry;
    }

    public static Error notInit() {
        return new Error(-4, "not initialized", false);
    }

    public static Error network() {
        return new Error(-2, "network error", true);
    }

    public boolean shouldRetry() {
        return retry;
    }

    @Override
    public String toString() {
        return "Error{" + errorCode + ", " + errorMsg + "}";
    }
}
