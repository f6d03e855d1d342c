/*
 * A process-wide queue of WebViewHelpers kept sorted by index, with a flag that says whether one
 * of them is loading. add inserts a helper and either loads at once or arms a main-thread timer of
 * the helper's waitTime. popAndLoadUrl clears the flag and loads the head, and reset drops the
 * queue, the flag and all timers.
 */
package org.apache.cordova.tool;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 延迟加载队列: 同一时间只加载一个页面, 上一个页面完成(或出错)后调用 popAndLoadUrl 加载下一个;
 * 等待超过 waitTime 的页面直接加载. 按 index 从小到大排列.
 */
public class WebViewLoaderQueue {
    private static final WebViewLoaderQueue INSTANCE = new WebViewLoaderQueue();

    private final List<WebViewHelper> mQueue = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoading;

    public static WebViewLoaderQueue getInstance() {
        return INSTANCE;
    }

    /**
     * 加入队列, 没有页面在加载时立即加载
     */
    public synchronized void add(final WebViewHelper helper) {
        // Removed first, so adding a helper again moves it instead of duplicating it.
        mQueue.remove(helper);
        int position = 0;
        // Stops past all entries whose index is less than or equal to the new one: with indexes 1
        // and 3 queued, a new 3 goes to position 2, after the old 3.
        while (position < mQueue.size() && mQueue.get(position).getIndex() <= helper.getIndex()) {
            position++;
        }
        mQueue.add(position, helper);
        if (!mLoading) {
            popAndLoadUrl();
        } else if (helper.getWaitTime() > 0) {
            // If the helper is still queued when the timer fires, it loads directly without
            // waiting, and mLoading is left as it is.
            mHandler.postDelayed(() -> {
                if (remove(helper)) {
                    helper.loadNow();
                }
            }, helper.getWaitTime());
        }
    }

    /**
     * 加载队列中的下一个页面
     */
    public void popAndLoadUrl() {
        WebViewHelper next;
        synchronized (this) {
            // Cleared first, so an empty queue is left idle and the next add loads at once.
            mLoading = false;
            if (mQueue.isEmpty()) {
                return;
            }
            next = mQueue.remove(0);
            mLoading = true;
        }
        // Called outside the lock, because loadNow calls back into remove and starts the page
        // load.
        next.loadNow();
    }

    public synchronized boolean remove(WebViewHelper helper) {
        return mQueue.remove(helper);
    }

    /**
     * 清空队列
     */
    public synchronized void reset() {
        mQueue.clear();
        mLoading = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
