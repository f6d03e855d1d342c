/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken hands each refreshed token to Adjust and
 * PushClient on a background task. onMessageReceived turns each incoming message into a local
 * notification: the data map fills a NotificationPayload, and the optional notification block
 * fills a NotificationContent. Both objects go to NotificationPresenter, which picks between them
 * and decides whether to show anything. Arrival is reported to the data's "total_url" address
 * before the notification is shown.
 */
package com.draravan.app.feature.messaging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calneno.common.tool.ThreadUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Hands the work to ThreadUtils.execute so the callback thread returns at once. Adjust gets
     * the token first; then PushClient stores it and starts the location lookup and the server and
     * SNS registration.
     */
    private void registerPushToken(final String registrationToken) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Adjust.setPushToken(registrationToken, getApplicationContext());
                PushClient.getInstance().setTokenAndRegister(getApplicationContext(), registrationToken);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Logged for every message, including ones NotificationPresenter later suppresses during a
        // quiet period.
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("app_receive_msg", null);

        NotificationPayload notificationPayload = new NotificationPayload();
        Map<String, String> data = remoteMessage.getData();
        // With an empty data map the payload fields stay null, and the presenter falls back to the
        // notification block or to the app name.
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);
            String callbackUrl = data.get("total_url");
            // Sends no request and returns false when the "total_url" key is missing.
            PushClient.getInstance().reportNotificationArrived(this, callbackUrl);

            notificationPayload.title = data.get("title");
            notificationPayload.text = data.get("text");
            notificationPayload.iconUrl = data.get("icon_url");
            notificationPayload.url = data.get("url");
            notificationPayload.msgType = data.get("msgType");
            notificationPayload.noPushTime = data.get("nopush_time");
        }

        NotificationContent notificationContent = new NotificationContent();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d(TAG, "Message PushNotification Body: " + notification.getBody());
            notificationContent.title = notification.getTitle();
            notificationContent.body = notification.getBody();
            notificationContent.icon = notification.getIcon();
            notificationContent.sound = notification.getSound();
        }

        // Called even when both objects are empty; the notification then shows the app name as its
        // title. showNotification downloads the icon synchronously on this callback's worker
        // thread.
        NotificationPresenter.INSTANCE.showNotification(getApplicationContext(), notificationContent, notificationPayload);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);
        // Send the new FCM registration token to the push servers.
        registerPushToken(s);
    }
}
