/*
 * Keeps one process-wide Context that init sets and getContext or get read; both return null until
 * init has run.
 */
package com.app.common.util;

import android.content.Context;

/**
 * 全局 Application Context
 */
public class AppContextHolder {

    /** Application Context, init 之后可用 */
    public static Context context;

    private AppContextHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Uses the given context itself when getApplicationContext returns null.
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return getContext();
    }
}
