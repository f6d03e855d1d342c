/*
 * Posts a Runnable to the main-thread queue through ThreadUtils.post; it is always deferred, even
 * when called on the main thread.
 */
package com.calneno.common.tool;

/**
 * 主线程任务投递
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }
}
