/*
 * Wraps an Action as a Completable scheduled on the IO thread pool; it runs once per subscription
 * and not before.
 */
package com.calneno.common.tool.rx;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * 后台任务：create 一个在 IO 线程执行的任务，subscribe() 后开始
 */
public final class RxJobs {
    private RxJobs() {
    }

    public static Completable create(Action job) {
        return Completable.fromAction(job).subscribeOn(Schedulers.io());
    }
}
