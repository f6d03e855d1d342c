/*
 * Holds what a top search bar needs while a page scrolls: text from the keyword or placeholder, a
 * link to open, and an alpha range. Offsets are in dp: fading starts at 0 and ends at the top of
 * the page's search box, or at 100 when no top is set.
 */
package com.draravan.m.feature.topbar;

import android.text.TextUtils;

import org.apache.cordova.CordovaWebView;

/**
 * 页面滚动时导航栏(搜索栏)的状态: 滚动距离在 startOffset 到 endOffset(dp)之间时透明度由 0 渐变到 maxAlpha
 */
public class PageScrollState {
    private static final int DEFAULT_END_OFFSET = 100;

    private final String id;
    private String placeholder;
    private String keyword;
    private double left;
    private double top;
    private String url;
    private String linkUrl;
    private float maxAlpha = 1f;
    private CordovaWebView cordovaWebView;

    /**
     * @param id 所属 WebView 的 id, 可以为 null
     */
    public PageScrollState(String id) {
        this.id = id;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 页面中搜索框的位置(dp)
     */
    public void setLeft(double left) {
        this.left = left;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public void bindWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
        // The URL is taken once, at bind time, so later navigation in the web view does not change
        // it.
        this.url = cordovaWebView != null ? cordovaWebView.getUrl() : null;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    /**
     * 搜索栏显示的文字: 关键词, 没有时为提示语
     */
    public String getTitle() {
        // An empty keyword falls back to the placeholder, which may itself be null.
        return TextUtils.isEmpty(keyword) ? placeholder : keyword;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 点击导航栏打开的链接, 没有时作用于当前页面
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public float getMaxAlpha() {
        return maxAlpha;
    }

    public int getStartOffset() {
        return 0;
    }

    /**
     * 滚动到页面中搜索框的位置时完全显示, 没有位置时为 100dp
     */
    public int getEndOffset() {
        // Example: top 56.8 gives 56 after truncation, and a top of 0 or below gives 100.
        return top > 0 ? (int) top : DEFAULT_END_OFFSET;
    }
}
