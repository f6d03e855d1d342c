/*
 * Holds one value and a handled flag; markHandled returns true the first time and false
 * afterwards.
 */
package com.calneno.common.framework.livevw;

/**
 * 一次性事件：内容只交给一个观察者处理一次
 */
public class LiveEvent<T> {
    private final T value;
    /**
     * A plain field with no synchronization; LiveData delivers to observers on the main thread.
     */
    private boolean handled;

    public LiveEvent(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * 标记为已处理；返回 true 表示此前尚未处理
     */
    boolean markHandled() {
        if (handled) {
            return false;
        }
        handled = true;
        return true;
    }
}
