/*
 * Checks whether the app may post notifications, and builds the Intent that opens its notification
 * settings.
 */
package com.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationUtil {

    private NotificationUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 应用通知是否打开 */
    public static boolean isNotificationEnabled() {
        // NotificationManagerCompat handles this check across platform releases.
        return NotificationManagerCompat.from(AppContextHolder.getContext()).areNotificationsEnabled();
    }

    /** 本应用的系统通知设置页 */
    public static Intent getSettingsIntent(Context context) {
        Intent intent;
        // From Android O a per-app notification screen exists and takes the package as an extra.
        // Older releases use the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // The intent has no NEW_TASK flag, so a caller with a non-Activity context must add it
        // before starting the intent.
        return intent;
    }
}
