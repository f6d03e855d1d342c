/*
 * Turns an Activity's destruction into a one-shot RxJava Observable. forActivity wraps the
 * Activity. Each subscription to onDestroy either emits at once, if the Activity is already
 * destroyed, or registers Application-wide lifecycle callbacks and waits for the destroyed event
 * of that exact Activity. Completion or disposal unregisters the callbacks, so nothing stays
 * registered on the Application afterwards.
 */
package com.calneno.common.tool.rx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;

/**
 * Activity 生命周期：在 Activity 销毁时发出事件
 */
public final class RxActivityLifecycle {
    private final Activity activity;

    private RxActivityLifecycle(Activity activity) {
        this.activity = activity;
    }

    public static RxActivityLifecycle forActivity(Activity activity) {
        return new RxActivityLifecycle(activity);
    }

    /**
     * Activity 销毁时发出一次并结束；已销毁的 Activity 立即发出
     */
    public Observable<Activity> onDestroy() {
        return Observable.create(emitter -> {
            // An Activity that is already destroyed never gets another onActivityDestroyed, so
            // without this check the subscriber would wait forever.
            if (activity.isDestroyed()) {
                emitter.onNext(activity);
                emitter.onComplete();
                return;
            }
            Application application = activity.getApplication();
            Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    // The callbacks fire for every Activity in the Application, so an identity
                    // comparison keeps only the wrapped one.
                    if (a == activity) {
                        emitter.onNext(a);
                        emitter.onComplete();
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(callbacks);
            // Runs on dispose and also after onComplete, since completing a create emitter
            // disposes it, so the callbacks are always removed.
            emitter.setCancellable(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
        });
    }
}
