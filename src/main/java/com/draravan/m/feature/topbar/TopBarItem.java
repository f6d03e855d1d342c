/*
 * Plain public-field model that Gson fills for one top bar button or menu item;
 * RightButtonsBuilder reads text, colour and both icon fields, but never url.
 */
package com.draravan.m.feature.topbar;

/**
 * 导航栏按钮或菜单项, 由页面以 JSON 传入, 例如
 * {"text": "分享", "textColor": "#333333", "imageUrl": "share", "topImageUrl": "share_top", "url": "https://..."}
 * imageUrl 为网络图片或内置图标名(more、share、home、back)
 */
public class TopBarItem {
    public String text;
    public String textColor;
    public String imageUrl;
    /**
     * 透明导航栏上的图标
     */
    public String topImageUrl;
    public String url;
}
