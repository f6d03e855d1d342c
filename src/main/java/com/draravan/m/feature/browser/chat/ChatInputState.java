/*
 * Input box state a page reports: a status code, the hint text and the current text.
 */
package com.draravan.m.feature.browser.chat;

/**
 * 页面通知的输入框状态
 */
public class ChatInputState {
    public int status;
    /**
     * 输入框提示语
     */
    public String placehoder;
    public String text;
}
