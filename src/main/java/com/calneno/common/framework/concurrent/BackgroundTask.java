/*
 * Wraps one Runnable and hands it to ThreadUtils.execute, which runs it on the shared cached
 * thread pool; every execute() call submits the same Runnable again.
 */
package com.calneno.common.framework.concurrent;

import com.calneno.common.tool.ThreadUtils;

/**
 * 后台任务
 */
public final class BackgroundTask {
    private final Runnable runnable;

    private BackgroundTask(Runnable runnable) {
        this.runnable = runnable;
    }

    public static BackgroundTask of(Runnable runnable) {
        return new BackgroundTask(runnable);
    }

    /**
     * 在后台线程执行
     */
    public void execute() {
        ThreadUtils.execute(runnable);
    }
}
