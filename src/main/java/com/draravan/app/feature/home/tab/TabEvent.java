/*
 * Wraps a message string in a TabEvent and posts it on the default EventBus.
 */
package com.draravan.app.feature.home.tab;

import org.greenrobot.eventbus.EventBus;

/**
 * 通过 EventBus 发送的 Tab 事件
 */
public class TabEvent {

    public String message;

    public TabEvent(String message) {
        this.message = message;
    }

    public static void post(String message) {
        TabEvent event = new TabEvent(message);
        EventBus.getDefault().post(event);
    }
}
