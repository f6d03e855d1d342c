/*
 * An observer for LiveEvent values that calls onChangeOnce only for events not yet marked handled,
 * or for null.
 */
package com.calneno.common.framework.livevw;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

/**
 * 只处理尚未处理过的事件，重新订阅时不会重复收到旧事件
 */
public abstract class ActionOnceObserver<T> implements Observer<LiveEvent<T>> {

    @Override
    public final void onChanged(LiveEvent<T> event) {
        // markHandled both checks and sets the flag, so among several observers only the first
        // sees a given event; null passes straight through.
        if (event == null || event.markHandled()) {
            onChangeOnce(event);
        }
    }

    public abstract void onChangeOnce(@Nullable LiveEvent<T> event);
}
