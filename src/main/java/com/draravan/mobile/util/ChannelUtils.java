/*
 * Resolves the distribution channel once and caches it for the process. Later calls return the
 * cached string without touching the package manager.
 */
package com.draravan.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.common.util.AppContextHolder;
import com.draravan.m.lib.R;

/**
 * The distribution channel: manifest meta-data "app_channel", else the default channel string.
 */
public class ChannelUtils {
    public static final String META_CHANNEL = "app_channel";
    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            Context context = AppContextHolder.getContext();
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // An app with no meta-data block leaves value null, so the default is used.
                if (info.metaData != null) {
                    value = info.metaData.getString(META_CHANNEL);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // A missing package and an empty value both end here with the default string, so the
            // result is never null.
            channel = TextUtils.isEmpty(value) ? context.getString(R.string.channel_value_default) : value;
        }
        return channel;
    }
}
