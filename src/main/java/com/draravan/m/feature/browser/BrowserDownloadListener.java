/*
 * Passes every download URL from the web view to whichever app handles ACTION_VIEW for it, instead
 * of downloading in place.
 */
package com.draravan.m.feature.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 下载交给外部应用(浏览器)
 */
public class BrowserDownloadListener implements DownloadListener {
    private final Activity activity;

    public BrowserDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The activity starts it, so no new-task flag is needed. When no app can open the URL, the
        // download is dropped without notice.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
