/*
 * Builds and posts a local notification from an incoming push. showNotification merges the
 * notification block with the data payload. It may suppress the message during a quiet period
 * checked by isCurrentInTimeScope. It then downloads the large icon, wires click and delete
 * PendingIntents to NotificationReceiver, makes sure the channel exists and posts the
 * notification. The single enum constant holds a lazily fetched NotificationManager and the last
 * builder, shared by all calls. Each notification gets a time-derived id, so new notifications do
 * not replace earlier ones.
 */
package com.draravan.app.feature.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draravan.m.lib.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public enum NotificationPresenter {

    INSTANCE;

    private static final String TAG = "NotifyManager";

    /**
     * Fetched from the first context passed to showNotification and null until then;
     * createNotificationChannel depends on it being set.
     */
    private NotificationManager mNotificationManager;
    /**
     * Replaced on every call, so it only holds the most recently built notification.
     */
    NotificationCompat.Builder mNotificationBuilder;

    NotificationPresenter() {

    }

    /**
     * Called for every notification. Creating a channel whose id already exists does not add a
     * second channel, so the repeated calls leave one channel.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as the channel's id, name and description. The builder in
            // showNotification looks up this id, so the two must stay in step.
            String channelName = context.getString(R.string.default_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelName, channelName, importance);
            channel.setDescription(channelName);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 判断当前系统时间是否在指定时间的范围内
     *
     * @param beginHour 开始小时，例如22
     * @param beginMin  开始小时的分钟数，例如30
     * @param endHour   结束小时，例如 8
     * @param endMin    结束小时的分钟数，例如0
     * @return true表示在范围内，否则false
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        boolean result = false;
        // 86,400,000 ms. The int product fits in int range before it is widened to long.
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);

        final Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(currentTimeMillis);
        // Only hour and minute are replaced; seconds and milliseconds stay equal to now in both
        // bounds. As a result, any moment inside the end minute still counts as inside the window.
        beginCalendar.set(Calendar.HOUR_OF_DAY, beginHour);
        beginCalendar.set(Calendar.MINUTE, beginMin);

        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(currentTimeMillis);
        endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
        endCalendar.set(Calendar.MINUTE, endMin);

        // Same-day window such as 09:00–18:00: both bounds are inclusive.
        if (beginCalendar.before(endCalendar)) {
            result = !calendar.before(beginCalendar) && !calendar.after(endCalendar);
        } else {
            // Window crosses midnight, e.g. 22:30–08:00. First it tests yesterday 22:30 to today
            // 08:00, so 07:00 is inside.
            beginCalendar.setTimeInMillis(beginCalendar.getTimeInMillis() - aDayInMillis);
            result = !calendar.before(beginCalendar) && !calendar.after(endCalendar);
            beginCalendar.setTimeInMillis(beginCalendar.getTimeInMillis() + aDayInMillis);
            // Then anything from today's begin onward counts, so 23:00 is inside, while 12:00
            // fails both tests.
            result = result || !calendar.before(beginCalendar);
        }
        return result;
    }

    /**
     * For title and text, the notification block wins over the data payload, and for the icon
     * too when the block's icon is a web address (else it names a resource). Title falls back to
     * the app name, and text may stay empty.
     */
    public void showNotification(Context context, NotificationContent notificationContent, NotificationPayload notificationPayload) {
        String title = "";
        if (!TextUtils.isEmpty(notificationContent.title)) {
            title = notificationContent.title;
        } else if (!TextUtils.isEmpty(notificationPayload.title)) {
            title = notificationPayload.title;
        } else {
            title = context.getResources().getString(R.string.app_name_no_tail);
        }

        String text = "";
        if (!TextUtils.isEmpty(notificationContent.body)) {
            text = notificationContent.body;
        } else if (!TextUtils.isEmpty(notificationPayload.text)) {
            text = notificationPayload.text;
        }

        String iconUrl = "";
        // The block's icon counts only when it is a web address. The payload's iconUrl is taken
        // whenever it is non-empty, and a malformed one ends in the download fallback below.
        if (URLUtil.isNetworkUrl(notificationContent.icon)) {
            iconUrl = notificationContent.icon;
        } else if (!TextUtils.isEmpty(notificationPayload.iconUrl)) {
            iconUrl = notificationPayload.iconUrl;
        }

        String sound = "";
        if (!TextUtils.isEmpty(notificationContent.sound)) {
            sound = notificationContent.sound;
        }

        String url = "";
        if (!TextUtils.isEmpty(notificationPayload.url)) {
            url = notificationPayload.url;
        }

        String msgType = "";
        if (!TextUtils.isEmpty(notificationPayload.msgType)) {
            msgType = notificationPayload.msgType;
        }

        // Non-order messages may carry a "HH:mm,HH:mm" quiet period
        boolean shouldSkip = !"order".equals(msgType) && !TextUtils.isEmpty(notificationPayload.noPushTime);
        if (shouldSkip) {
            String[] bounds = notificationPayload.noPushTime.split(",");
            // With fewer than two comma-separated parts, no quiet-period check runs and the
            // notification is shown.
            if (bounds.length >= 2) {
                String startTimeStr = bounds[0];
                String endTimeStr = bounds[1];
                String[] beginTimeSplit = startTimeStr.split(":");
                String[] endTimeSplit = endTimeStr.split(":");
                // For "22:30,08:00" this yields 22, 30, 8 and 0.
                int beginHour = Integer.parseInt(beginTimeSplit[0]);
                int beginMin = Integer.parseInt(beginTimeSplit[1]);
                int endHour = Integer.parseInt(endTimeSplit[0]);
                int endMin = Integer.parseInt(endTimeSplit[1]);
                boolean isIn = isCurrentInTimeScope(beginHour, beginMin, endHour, endMin);
                Log.d(TAG, "isIn=" + isIn + "  beginHour=" + beginHour + "  beginMin=" + beginMin + "  endHour=" + endHour + "  endMin=" + endMin);
                if (isIn) {
                    // Suppression is logged, and the method returns before any download or
                    // posting.
                    FirebaseAnalytics.getInstance(context).logEvent("app_no_show_msg", null);
                    return;
                }
            }
        }

        Bitmap bitmap = null;
        // The download is synchronous on the caller's thread with a 10 s connect timeout. Any
        // exception falls back to the bundled default icon. If decodeStream cannot decode the
        // data, it returns null and the notification gets no large icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                URL imgUrl = new URL(iconUrl);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                conn.disconnect();
            } catch (Exception e) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_notification_icon);
                Log.e(TAG, "iconUrl解析错误", e);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_notification_icon);
        }

        // The low 32 bits of the current time, possibly negative. It is used as the notification
        // id, as the request code of both PendingIntents, and as the notificationId extra the
        // receiver uses to cancel the notification. A distinct request code keeps each
        // notification's extras from being merged into one existing PendingIntent.
        int rqMillis = (int) System.currentTimeMillis();
        Intent notifyClickIntent = NotificationReceiver.createClickIntent(context);
        Bundle notifyClickbundle = new Bundle();
        notifyClickbundle.putInt("notificationId", rqMillis);
        // EXTRA_URL is left out when the URL is not valid, so the receiver reads null.
        if (URLUtil.isValidUrl(url)) {
            notifyClickbundle.putString("EXTRA_URL", url);
        }
        notifyClickIntent.putExtras(notifyClickbundle);
        notifyClickIntent.setAction("notification_click");

        // Android 12 and later require an explicit mutability flag; earlier versions get no flags.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent notifyClickPendingIntent = PendingIntent.getBroadcast(context, rqMillis, notifyClickIntent, flags);
        // Shares the click intent's request code but has a different action, so the two remain
        // separate PendingIntents.
        PendingIntent notifyDeletePendingIntent = PendingIntent.getBroadcast(context, rqMillis, NotificationReceiver.createDeleteIntent(context), flags);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        createNotificationChannel(context);

        // Auto-cancel is off, so tapping does not dismiss the notification by itself;
        // NotificationReceiver cancels it by id. Swiping it away fires the delete intent.
        mNotificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.erc_icon_white)
                .setColor(ContextCompat.getColor(context, R.color.default_notification_color))
                .setContentTitle(title).setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText("").bigText(text))
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.app_name_no_tail))
                .setAutoCancel(false)
                .setContentIntent(notifyClickPendingIntent)
                .setDeleteIntent(notifyDeletePendingIntent);

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.notify(rqMillis, mNotificationBuilder.build());
    }

}
