/*
 * Emits one placeholder item on the main thread, cut off by the Activity's destroy event, so work
 * done in onNext runs on a later main-loop pass and only while the Activity lives.
 */
package com.calneno.common.tool.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 主线程任务：绑定生命周期后订阅，任务在下一次主线程循环执行，宿主销毁后不再执行
 */
public final class RxTaskRunner {
    private static final RxTaskRunner INSTANCE = new RxTaskRunner();
    /**
     * Shared placeholder value; subscribers only care that an item arrives.
     */
    private static final Object SIGNAL = new Object();

    private RxTaskRunner() {
    }

    public static RxTaskRunner getInstance() {
        return INSTANCE;
    }

    public Observable<Object> bind(RxActivityLifecycle lifecycle) {
        return Observable.just(SIGNAL)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifecycle.onDestroy());
    }
}
