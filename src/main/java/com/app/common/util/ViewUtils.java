/*
 * View helpers: layout callbacks that unregister themselves once satisfied, a long press that
 * fires only after a custom total duration, a click counter, WebView scroll-to-top and keyboard
 * hiding. setOnLongPressListener wires one LongPress object as both the long-click and the touch
 * listener. The system long press schedules a delayed Runnable, and an up or cancel touch removes
 * it before it fires. Each multi-click listener keeps its own last time and count, so counts are
 * kept per view.
 */
package com.app.common.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * View 工具
 */
public class ViewUtils {

    private ViewUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 布局回调, 返回 true 表示已处理, 之后不再回调 */
    public interface OnLayoutCallback<T extends View> {
        boolean onLayout(T view);
    }

    public interface OnLayoutListener<T extends View> extends OnLayoutCallback<T> {
    }

    /** 连击回调, clickCount 为间隔内的连续点击次数 */
    public interface OnMultiClickListener {
        void onMultiClick(View v, int clickCount);
    }

    /**
     * 每次布局后回调, 直到 callback 返回 true
     */
    public static <T extends View> void onLayout(final T view, final OnLayoutCallback<T> callback) {
        // The listener stays registered across layout passes; a callback returning false is called
        // again on the next global layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (callback.onLayout(view)) {
                    // Uses this to remove exactly the registered anonymous instance; a lambda here
                    // could not refer to itself.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public static <T extends View> void addOnLayoutListener(T view, OnLayoutListener<T> listener) {
        onLayout(view, listener);
    }

    /**
     * 长按 duration 毫秒后回调; 按住不足 duration 就松开则不回调
     */
    public static void setOnLongPressListener(View view, long duration, View.OnLongClickListener listener) {
        // The system long press already takes getLongPressTimeout ms, so only the remainder is
        // delayed: duration 1500 with timeout 500 waits 1000 ms more, and a duration below the
        // timeout clamps to 0 and fires right after the system long press.
        LongPress longPress = new LongPress(Math.max(0, duration - ViewConfiguration.getLongPressTimeout()), listener);
        view.setOnLongClickListener(longPress);
        // Replaces any touch listener already set on the view; because onTouch returns false, the
        // view's normal touch handling and the system long press still run.
        view.setOnTouchListener(longPress);
    }

    public static void setLongPressListener(View view, long duration, View.OnLongClickListener listener) {
        setOnLongPressListener(view, duration, listener);
    }

    /**
     * 连击: 两次点击间隔不超过 interval 毫秒时累计次数, 否则从 1 重新计数
     */
    public static void setOnMultiClickListener(View view, final long interval, final OnMultiClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            private int clickCount;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                // With interval 300, clicks at uptime 1000, 1200 and 1600 give counts 1, 2 and 1;
                // lastClickTime starts at 0, so the first click normally counts as 1.
                clickCount = now - lastClickTime <= interval ? clickCount + 1 : 1;
                lastClickTime = now;
                listener.onMultiClick(v, clickCount);
            }
        });
    }

    /** WebView 滚动到顶部 */
    public static void scrollToTop(WebView webView) {
        if (webView != null) {
            webView.scrollTo(webView.getScrollX(), 0);
        }
    }

    /** 隐藏当前页面的软键盘 */
    public static void hideKeyboard(Activity activity) {
        // The decor view is the fallback so a window token is available even when nothing in the
        // activity has focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        KeyboardUtils.hideSoftInput(activity, view);
    }

    private static class LongPress implements View.OnLongClickListener, View.OnTouchListener, Runnable {
        private final long delay;
        private final View.OnLongClickListener listener;
        /**
         * Set on every long click so run() reports the view that was actually pressed.
         */
        private View view;

        LongPress(long delay, View.OnLongClickListener listener) {
            this.delay = delay;
            this.listener = listener;
        }

        @Override
        public boolean onLongClick(View v) {
            // 系统长按之后, 继续按住到 duration 才回调
            view = v;
            // Removing first leaves at most one pending run if another long click arrives before
            // the delay ends.
            v.removeCallbacks(this);
            v.postDelayed(this, delay);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.removeCallbacks(this);
            }
            // Returns false so the touch is not consumed and the view still detects the long press
            // that starts the delay.
            return false;
        }

        @Override
        public void run() {
            // The listener's return value is ignored.
            listener.onLongClick(view);
        }
    }
}
