/*
 * Repeats a Task on the main thread: schedule replaces any previous loop, waits delay, then
 * reposts itself every period until cancel clears it.
 */
package com.calneno.common.tool;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程循环定时器: schedule 后等待 delay, 之后每隔 period 执行一次任务, 直到 cancel; cancel 后可再次 schedule
 */
public class LoopTimer {

    public interface Task {
        void run();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a loop is scheduled, and doubles as the running flag.
     */
    private Runnable loop;

    public boolean isRunning() {
        return loop != null;
    }

    public void schedule(final Task task, long delay, final long period) {
        // Cancels any earlier loop first, so one timer never runs two tasks.
        cancel();
        loop = new Runnable() {
            @Override
            public void run() {
                // Reposting before the task runs keeps the next tick queued even if the task
                // throws, and a cancel inside the task still removes that repost.
                handler.postDelayed(this, period);
                task.run();
            }
        };
        handler.postDelayed(loop, delay);
    }

    public void cancel() {
        if (loop != null) {
            handler.removeCallbacks(loop);
            loop = null;
        }
    }
}
