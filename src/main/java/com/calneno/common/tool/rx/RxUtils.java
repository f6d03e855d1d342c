/*
 * Builds a Completable from an emitter callback and subscribes it on the IO scheduler, so the
 * callback runs off the caller's thread once subscribed.
 */
package com.calneno.common.tool.rx;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx 工具
 */
public final class RxUtils {
    private RxUtils() {
    }

    /**
     * 创建在 IO 线程执行的任务，调用 subscribe() 后开始
     */
    public static Completable create(CompletableOnSubscribe source) {
        return Completable.create(source).subscribeOn(Schedulers.io());
    }
}
