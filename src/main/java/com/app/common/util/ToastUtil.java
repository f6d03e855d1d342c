/*
 * Shows toasts from any thread. show() drops null or empty text and maps the duration to LONG or
 * SHORT. It then shows the toast at once when already on the main looper, or posts it through one
 * shared main-thread Handler. The other show and showToast methods are aliases that all funnel
 * into show(text, duration), resolving resource ids through AppContextHolder's context.
 * showDebugToast only forwards when the app's ApplicationInfo carries the debuggable flag.
 */
package com.app.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast, 可在任意线程调用
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * @param duration 1 为 Toast.LENGTH_LONG, 其它为 Toast.LENGTH_SHORT
     */
    public static void show(final CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Only LENGTH_LONG (1) stays long; any other value falls back to short, so 5 or -1 both
        // give a short toast.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.getContext(), text, length).show();
        } else {
            // Toast must be created on a Looper thread, so off-main callers post it; the lambda
            // captures the final text and the already-mapped length.
            MAIN_HANDLER.post(() -> Toast.makeText(AppContextHolder.getContext(), text, length).show());
        }
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        // getString runs on the caller's thread before any posting, so an unknown resource id
        // throws here instead of being skipped like empty text.
        show(AppContextHolder.getContext().getString(resId));
    }

    public static void showRes(int resId) {
        showToast(resId);
    }

    /** 只在可调试的包中显示 */
    public static void showDebugToast(CharSequence text) {
        Context context = AppContextHolder.getContext();
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            show(text);
        }
    }
}
