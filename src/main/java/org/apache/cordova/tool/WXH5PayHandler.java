/*
 * Tells whether a URL starts with the weixin scheme or contains the payment host checked below;
 * empty or null URLs never match.
 */
package org.apache.cordova.tool;

import android.text.TextUtils;

/**
 * 微信 H5 支付页面
 */
public class WXH5PayHandler {

    /**
     * 微信 H5 支付中间页(wx.tenpay.com)或 weixin:// 链接, 返回时需跳过
     */
    public static boolean isWXH5Pay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("weixin://") || url.contains("wx.tenpay.com");
    }
}
