/*
 * Handles the broadcasts attached to posted notifications. The two factories build explicit
 * intents to this receiver that differ only in action. On delete it logs an analytics event. On
 * click it routes EXTRA_URL through AppLinkRouter, cancels the notification by its notificationId
 * extra and logs the click.
 */
package com.draravan.app.feature.messaging;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draravan.mobile.util.AppLinkRouter;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String TAG_NAME = "NotificationReceiver";

    /**
     * NotificationPresenter also sets "notification_click" as a literal, so the two strings must
     * match.
     */
    private static final String ACTION_CLICK = "notification_click";
    private static final String ACTION_DELETE = "notification_delete";

    public static Intent createClickIntent(Context context) {
        return new Intent(ACTION_CLICK, null, context, NotificationReceiver.class);
    }

    public static Intent createDeleteIntent(Context context) {
        return new Intent(ACTION_DELETE, null, context, NotificationReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        if (ACTION_DELETE.equals(intent.getAction())) {
            FirebaseAnalytics.getInstance(appContext).logEvent("app_delete_msg", null);
            Log.d(TAG_NAME, "删除了");
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            // Null when the presenter left out an invalid URL; it is passed on to AppLinkRouter as
            // is.
            String url = intent.getStringExtra("EXTRA_URL");
            AppLinkRouter.openPushLink(appContext, url);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Needed because notifications are built with auto-cancel off. The id defaults to 0
            // when the extra is missing.
            notificationManager.cancel(intent.getIntExtra("notificationId", 0));
            FirebaseAnalytics.getInstance(appContext).logEvent("app_click_msg", null);
            Log.d(TAG_NAME, "点击了");
        }
    }

}
