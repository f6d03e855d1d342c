/*
 * Holds the app_activate event name as a shared string constant.
 */
package com.draravan.m.common;

/**
 * @Description 统计事件
 */
public class AppEvents {
    public static final String APP_ACTIVATE = "app_activate";
}
