/*
 * Defines the string identifiers used in share platform lists, the app package names that go with
 * them, and the result codes a share can end with. It also models one entry in the share sheet
 * with its identifier, icon resource and current result.
 */
package com.draravan.feature.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharePlatform extends ActionItem {
    public static final String FACEBOOK = "facebook";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";

    public static final String TWITTER = "twitter";
    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static final String WHATSAPP = "whatsapp";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    public static final String MESSENGER = "messenger";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public static final String LINE = "line";
    public static final String LINE_PACKAGE = "jp.naver.line.android";

    public static final String COPY = "copy";

    /**
     * Source-retained, so it only lets lint check that values passed to setShareStatus are one of
     * the four constants.
     */
    @IntDef(value = {
            STATUS_DEFAULT,
            STATUS_NOT_INSTALLED,
            STATUS_CANCELLED,
            STATUS_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareStatus {
    }

    public static final int STATUS_DEFAULT = 0;    //默认状态, 分享成功
    public static final int STATUS_NOT_INSTALLED = 1001; //应用未安装
    public static final int STATUS_CANCELLED = 1002;  //分享取消
    public static final int STATUS_FAILED = 1003;  //分享失败

    public String shareMedia;   //该分享方式对应的平台标识
    public int drawableId;      //该分享的平台图标
    /**
     * Starts at STATUS_DEFAULT, which also stands for success, so an entry that is never updated
     * reads as succeeded.
     */
    private int shareStatus = STATUS_DEFAULT;   //当前的分享状态

    @Override
    public boolean isAvailable() {
        // Every platform entry reports itself available; this method makes no installed-app check.
        return true;
    }


    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(@ShareStatus int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
