/*
 * Holds one share-panel entry parsed from page JSON. It decides whether the entry can be shown by
 * checking, for the five known platform ids, whether the matching app package is installed.
 */
package com.draravan.feature.share;

import com.app.common.util.AppUtils;

/**
 * 分享面板中的一项, 由页面以 JSON 传入(ShareInfo.actionItems), 例如
 * {"actionId": "facebook", "name": "Facebook", "icon": "https://..."}
 * actionId 为平台标识, name 与 icon 为空时使用内置的名称和图标
 */
public class ActionItem {
    public String actionId; //平台标识
    public String name;     //显示名称
    public String icon;     //图标的url

    /**
     * 是否可在面板中展示, 默认要求应用已安装
     */
    public boolean isAvailable() {
        return isInstalled();
    }

    /**
     * 平台对应的应用是否已安装; 复制链接等无需应用的项总是可用
     */
    public boolean isInstalled() {
        // A null id cannot be switched on, so it is accepted before the switch.
        if (actionId == null) {
            return true;
        }
        switch (actionId) {
            case SharePlatform.FACEBOOK:
                // Either of two packages qualifies, so a device with only one of them still lists
                // Facebook.
                return AppUtils.isAppInstalled(SharePlatform.FACEBOOK_PACKAGE)
                        || AppUtils.isAppInstalled(SharePlatform.FACEBOOK_LITE_PACKAGE);
            case SharePlatform.MESSENGER:
                return AppUtils.isAppInstalled(SharePlatform.MESSENGER_PACKAGE);
            case SharePlatform.TWITTER:
                return AppUtils.isAppInstalled(SharePlatform.TWITTER_PACKAGE);
            case SharePlatform.LINE:
                return AppUtils.isAppInstalled(SharePlatform.LINE_PACKAGE);
            case SharePlatform.WHATSAPP:
                return AppUtils.isAppInstalled(SharePlatform.WHATSAPP_PACKAGE);
            // Any id outside the five constants needs no app check and passes.
            default:
                return true;
        }
    }
}
