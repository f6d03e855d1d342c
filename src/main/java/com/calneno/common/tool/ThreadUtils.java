/*
 * Thread helpers built on one main-thread Handler and one cached thread pool. execute runs on the
 * pool, post queues on the main thread, and runOnUiThread runs inline when already on the main
 * looper. executeDelayed always measures the delay on the main Handler, then runs there or hands
 * off to the pool. runAsync chains both: the loader runs on the pool, then the callback is posted
 * to the main thread.
 */
package com.calneno.common.tool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：后台执行、主线程执行、延时执行
 */
public final class ThreadUtils {
    /** executeDelayed 的线程类型：主线程 */
    public static final int TYPE_MAIN = 1;
    /** executeDelayed 的线程类型：后台线程 */
    public static final int TYPE_BACKGROUND = 3;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as needed and reuses idle ones, so blocking tasks do not wait
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    /**
     * 后台加载
     */
    public interface AsyncLoader<I, O> {
        O doInBackground(I input);
    }

    /**
     * 结果回调，在主线程执行
     */
    public interface AsyncCallback<O> {
        void onResult(O result);
    }

    /**
     * 在后台线程执行
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * 延时执行，type 为 TYPE_MAIN 时在主线程，其余在后台线程
     */
    public static void executeDelayed(int type, Runnable runnable, long delayMillis) {
        if (type == TYPE_MAIN) {
            MAIN_HANDLER.postDelayed(runnable, delayMillis);
        } else {
            // Any type other than TYPE_MAIN, whether TYPE_BACKGROUND (3) or an undefined value
            // such as 2, runs on the pool once the delay ends.
            MAIN_HANDLER.postDelayed(() -> execute(runnable), delayMillis);
        }
    }

    /**
     * 投递到主线程队列
     */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * 在主线程执行，当前已是主线程时立即执行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * 后台执行 loader，结果回到主线程交给 callback
     */
    public static <I, O> void runAsync(I input, AsyncLoader<I, O> loader, AsyncCallback<O> callback) {
        execute(() -> {
            O result = loader.doInBackground(input);
            if (callback != null) {
                // If the loader throws, no callback is posted; a null callback simply discards the
                // result.
                post(() -> callback.onResult(result));
            }
        });
    }
}
