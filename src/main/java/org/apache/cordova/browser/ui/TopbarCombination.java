package org.apache.cordova.browser.ui;

/**
 * 导航栏组合方式
 */
public class TopbarCombination {
    /**
     * 0 显示; 1 透明, 页面加载完成后隐藏; 2 透明
     */
    public int visibility;
    /**
     * WebView 起始位置: 0 从顶部开始; 1 从状态栏下方开始; 2 从导航栏下方开始
     */
    public int webViewStart = 2;
}
