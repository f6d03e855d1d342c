/*
 * Soft keyboard state a page reports, as one status code.
 */
package com.draravan.m.feature.browser.chat;

/**
 * 页面通知的软键盘状态
 */
public class SoftInputState {
    public int status;
}
