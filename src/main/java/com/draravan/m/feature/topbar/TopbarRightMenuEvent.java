/*
 * Event for a tapped right-side menu entry, carrying its index and the action that opened the
 * menu; only from can change after construction.
 */
package com.draravan.m.feature.topbar;

/**
 * 导航栏右侧菜单项被点击
 */
public class TopbarRightMenuEvent {
    /**
     * 打开菜单的插件 action, 例如 base_navbarRightPopover
     */
    public String from;
    private final int index;

    public TopbarRightMenuEvent(String from, int index) {
        this.from = from;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
