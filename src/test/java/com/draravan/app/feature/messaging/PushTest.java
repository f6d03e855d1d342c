/*
 * Tests push messaging: MyFirebaseMessagingService registering a new token, a received message
 * being shown and its arrival reported, NotificationPresenter holding messages back during a quiet
 * window, and what a notification's click and delete intents do. Network behaviour is checked
 * against a local Backend, whose recorded requests awaitRequest polls while idling the main
 * looper. The Firebase shadow writes analytics events into SdkShadows.events, which the click test
 * reads.
 */
package com.draravan.app.feature.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.Backend;
import com.draravan.feature.analytics.SdkShadows;
import com.draravan.m.feature.link.LinkActivity;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkShadows.Firebase.class, instrumentedPackages = "com.google.firebase.analytics")
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow counts every notification posted during the test.
     */
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private void startBackend() throws Exception {
        backend = Backend.start();
        // The host is switched through NetworkEnvironment's setters here rather than by writing
        // preferences.
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
        NetworkEnvironment.setCustomHost(backend.url());
    }

    /** The first request to the path ("METHOD path?query body"), waiting up to 10 s. */
    private String awaitRequest(String path) throws Exception {
        // Each request string is "METHOD path?query body", so split(" ")[1] is the path with its
        // query, matched by prefix; 200 rounds of 50 ms idled plus 50 ms slept give about 10 s
        // before returning null.
        for (int i = 0; i < 200; i++) {
            for (String r : backend.requests()) if (r.split(" ")[1].startsWith(path)) return r;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return null;
    }

    private MyFirebaseMessagingService service() {
        // Only create() runs; the tests call the service's callbacks directly.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Local time shifted by whole hours and zero padded; Calendar rolls the day, so 23:05 shifted
     * by +2 gives "01:05".
     */
    private static String hhmm(int hoursFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Returns the total number of posted notifications, so repeated calls in one test count
     * cumulatively.
     */
    private int show(String msgType, String noPushTime) throws InterruptedException {
        NotificationPayload payload = new NotificationPayload();
        payload.title = "T";
        payload.msgType = msgType;
        payload.noPushTime = noPushTime;
        NotificationPresenter.INSTANCE.showNotification(app, new NotificationContent(), payload);
        Thread.sleep(5); // the notification id is the time in ms
        return shadowOf(nm).size();
    }

    @Test
    public void newTokenIsRegisteredWithLanguageChannelAndTimezoneInHours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is UTC+9 all year, hence the expected timezone=9; the finally block restores the
        // default zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            startBackend();
            service().onNewToken("tok-1");
            String register = awaitRequest("/api/device/register");

            assertNotNull(register);
            Set<String> params = new HashSet<>();
            // In a POST line the space at index 4 follows the method, so searching from 5 finds
            // the space after the path and the rest is the form body; each field is URL-decoded
            // and compared as a set, so order does not matter.
            for (String p : register.substring(register.indexOf(' ', 5) + 1).split("&")) params.add(URLDecoder.decode(p, "UTF-8"));
            assertTrue(params.toString(), params.containsAll(Arrays.asList("mobile_token=tok-1", "timezone=9",
                    "language=" + LocaleUtils.getLanguage(), "channel=" + ChannelUtils.getChannel())));
            // Registration is followed by a separate app_init request.
            assertNotNull(awaitRequest("/api/common/mobile_push?act=app_init"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void messageIsShownAndItsArrivalReported() throws Exception {
        startBackend();
        // total_url points at the backend so the arrival report can be observed.
        service().onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "T1")
                .addData("text", "Body").addData("msgType", "order").addData("total_url", backend.url() + "/push/arrived").build());

        // The notification is checked right away, without idling; only the arrival report has to
        // be waited for.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("T1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(awaitRequest("/push/arrived"));
    }

    @Test
    public void quietWindowHoldsBackAllButOrderMessages() throws Exception {
        // A window from an hour ago to an hour ahead contains now: a promo is held back (count 0),
        // an order message is shown (1), and a promo whose window starts two hours ahead is shown
        // (2).
        String now = hhmm(-1) + "," + hhmm(1);
        assertEquals(0, show("promo", now));
        assertEquals(1, show("order", now));
        assertEquals(2, show("promo", hhmm(2) + "," + hhmm(3)));
    }

    @Test
    public void clickOpensTheLinkThroughLinkActivityAndDismissIsReported() throws Exception {
        NotificationPayload payload = new NotificationPayload();
        payload.url = "https://m.travelhub.example/x";
        NotificationPresenter.INSTANCE.showNotification(app, new NotificationContent(), payload);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Cleared after showing, so only the click and delete events are compared.
        SdkShadows.events.clear();

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        // The link activity receives the payload url, with isPush=true added, in its link query
        // parameter; the click also removes the notification.
        assertEquals("https://m.travelhub.example/x?isPush=true", Uri.parse(link.getDataString()).getQueryParameter("link"));
        assertEquals(0, shadowOf(nm).size());

        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Click and delete each log one Firebase event, in that order.
        assertEquals(Arrays.asList("firebase app_click_msg", "firebase app_delete_msg"), SdkShadows.events);
    }
}
