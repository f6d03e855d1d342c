/*
 * One extra-panel entry; iconRes stays 0 until set, and the holder then shows no icon.
 */
package com.draravan.m.feature.browser.chat;

/**
 * 输入框"更多"面板中的一项, 由页面传入 itemId 和名称
 */
public class MoreItem {
    /**
     * photo、camera、location 或页面自定义的 id
     */
    public String itemId;
    public String name;
    public int iconRes;

    public MoreItem(String itemId) {
        this.itemId = itemId;
    }
}
