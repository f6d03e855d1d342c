/*
 * Holds the content of one share action (title, summary, icon URL, target URL, ordered platform
 * identifiers and optional bitmaps) as a top bar item that Gson can build from JSON. The bitmaps
 * and the share source are transient, so Gson skips them; they must be set in code after the
 * object is built. The getters supply fallbacks: the platform list is filled with defaults on
 * first read when it is null or empty, and the URL falls back to the base URL.
 */
package com.draravan.feature.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.draravan.m.feature.topbar.TopBarItem;
import com.draravan.m.network.NetworkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享相关信息
 */
public class ShareInfo extends TopBarItem {

    private String shareTitle;      //分享标题
    private String shareContent;    //分享摘要内容
    private String shareIcon;       //分享图标的url
    /**
     * Gson accepts either key, so JSON that uses the singular "sharePlatform" name fills the same
     * field.
     */
    @SerializedName(value = "sharePlatforms", alternate = {"sharePlatform"})
    private List<String> sharePlatforms;   //分享平台的标识物的排列顺序, 为空将使用默认的Facebook, Twitter, Copy

    private transient Bitmap iconBitmap;    //分享内容的图标, 可以为空, 该Bitmap不会序列化,要求调用setIconBitmap设置
    private transient Bitmap posterBitmap;  //分享内容的海报, 可以为空, 该Bitmap不会序列化,要求调用setPosterBitmap设置

    private String shareUrl;        //分享的URL
    private transient String shareSource;   //分享来源, 不需要序列化
    public List<ActionItem> actionItems;   //所展示的各个分享平台的Item


    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setPosterBitmap(Bitmap posterBitmap) {
        this.posterBitmap = posterBitmap;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    //为各分享平台设置顺序
    public void setSharePlatforms(List<String> sharePlatforms) {
        this.sharePlatforms = sharePlatforms;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        // The base URL is used only when both the icon and the URL are empty; with an icon set, an
        // empty or null shareUrl is returned as is.
        if (TextUtils.isEmpty(shareIcon)
                && TextUtils.isEmpty(shareUrl)) {

            return NetworkEnvironment.getBaseUrl(false);
        }

        return shareUrl;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareSource() {
        return shareSource;
    }

    @NonNull
    public List<String> getSharePlatforms() {
        // Defaults are written into the stored list, so a list passed in empty gets FACEBOOK,
        // TWITTER and COPY added to it; later calls see a non-empty list and return early, so the
        // defaults are never added twice.
        if (sharePlatforms == null) {
            sharePlatforms = new ArrayList<>();
        } else if (!sharePlatforms.isEmpty()) {
            return sharePlatforms;
        }
        sharePlatforms.add(SharePlatform.FACEBOOK);
        sharePlatforms.add(SharePlatform.TWITTER);
        sharePlatforms.add(SharePlatform.COPY);
        return sharePlatforms;
    }

    public String getShareContent() {
        return shareContent;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public Bitmap getPosterBitmap() {
        return posterBitmap;
    }
}
