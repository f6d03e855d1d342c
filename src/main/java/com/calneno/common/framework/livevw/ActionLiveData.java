/*
 * Wraps each posted value in a new LiveEvent via postValue, so callers on any thread emit events
 * that ActionOnceObserver consumes once.
 */
package com.calneno.common.framework.livevw;

import androidx.lifecycle.MutableLiveData;

/**
 * 动作 LiveData：每次 post 包装成一个 LiveEvent，配合 ActionOnceObserver 只处理一次
 */
public class ActionLiveData<T> extends MutableLiveData<LiveEvent<T>> {

    /**
     * 可在任意线程调用
     */
    public void post(T value) {
        postValue(new LiveEvent<>(value));
    }
}
