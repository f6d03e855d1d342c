/*
 * Drives the Order Cordova plugin from a browser page against a local backend, with a
 * CalendarProvider standing in for the phone's calendar. Each exec sends the single order A1.
 * Calendar actions fetch the order from /v2/order/info, whose answer comes from a fixture file,
 * and write to or read from the events and reminders tables. Replies carry a type for the action
 * and a code for its outcome; the tests read both from the reply and check the calendar rows and
 * the backend requests. Permissions are either granted up front or declined in the app's dialog.
 */
package org.apache.cordova.plugin;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import backend.Backend;
import com.draravan.m.network.NetworkEnvironment;
import device.CalendarProvider;
import device.Page;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The page's Order plugin: orders from the backend into the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class OrderPluginTest {
    /**
     * The argument array sent with every Order action: one order, A1.
     */
    private static final String A1 = "[{\"orderId\":\"A1\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private Page page;

    @Before
    public void open() throws Exception {
        // The calendar provider is registered before the page opens, so every calendar query
        // reaches it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        backend = Backend.start();
        // The fixture path is relative to the working directory the tests run in.
        backend.answer("/v2/order/info", new String(Files.readAllBytes(Paths.get("scripts/data/10-order-A1.json")), "UTF-8"));
        // Points the app at the local backend; commit stores this before the page's first request.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM)
                .putString(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url()).commit();
        page = new Page("https://m.rentalapp.com.example/order/A1");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Order actions wait up to 5 s for the page's reply.
     */
    private String order(String action) {
        return page.exec("Order", action, A1);
    }

    /**
     * The cursor is moved to its first row, so callers can read columns at once. On an empty table
     * only getCount is meaningful.
     */
    private Cursor rows(String table) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void saveStoresTheOrderWithADayBeforeReminder() {
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // A successful save answers type 2 with code 5.
        assertTrue(order("saveOrderToCalendar").contains("\"data\":{\"type\":2,\"code\":5}"));
        Cursor event = rows("events");
        assertEquals("A1", event.getString(event.getColumnIndex("original_id")));
        assertEquals("Car rental A1: Toyota Corolla", event.getString(event.getColumnIndex("title")));
        // Start and end times are taken from the order fixture.
        assertEquals(1782900000000L, event.getLong(event.getColumnIndex("dtstart")));
        assertEquals(1783245600000L, event.getLong(event.getColumnIndex("dtend")));
        assertEquals("Airport T1", event.getString(event.getColumnIndex("eventLocation")));
        Cursor reminder = rows("reminders");
        // 1440 minutes is 24 hours, that is, a reminder one day before the start.
        assertEquals(1440, reminder.getInt(reminder.getColumnIndex("minutes")));
        // Column 0 of the events row is its id, which links the reminder to the event.
        assertEquals(event.getLong(0), reminder.getLong(reminder.getColumnIndex("event_id")));
    }

    @Test
    public void checkTellsWhetherTheOrderIsThere() {
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // Before saving, check answers code 0; after saving, it answers 1.
        assertTrue(order("checkOrderInCalendar").contains("{\"type\":3,\"code\":0}"));
        order("saveOrderToCalendar");
        assertTrue(order("checkOrderInCalendar").contains("{\"type\":3,\"code\":1}"));
    }

    @Test
    public void removeDeletesTheOrder() {
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        order("saveOrderToCalendar");
        assertTrue(order("removeOrderFromCalendar").contains("{\"type\":1,\"code\":1}"));
        assertEquals(0, rows("events").getCount());
        // The save's order-info fetch is the first request recorded, so the removal's request,
        // which carries the order id, is the second.
        assertTrue(backend.requests().get(1).contains("order_id=A1"));
    }

    @Test
    public void anOrderWithoutPickupAndDropoffIsAnsweredAsNoInfo() {
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // Replaces the fixture with an order that has a title but no pickup or dropoff data. Save
        // then answers code 3 and remove answers code 0.
        backend.answer("/v2/order/info", "{\"status\":0,\"msg\":\"\",\"data\":{\"title\":\"Car rental A1\"}}");
        assertTrue(order("saveOrderToCalendar").contains("{\"type\":2,\"code\":3}"));
        assertTrue(order("removeOrderFromCalendar").contains("{\"type\":1,\"code\":0}"));
    }

    @Test
    public void deniedPermissionsAnswerTheDeniedCodes() {
        // No permission is granted here: save and remove hit the permission dialog, which is
        // declined.
        assertTrue(denied("saveOrderToCalendar").contains("{\"type\":2,\"code\":1}"));
        assertTrue(denied("removeOrderFromCalendar").contains("{\"type\":1,\"code\":1}"));
        // Check answers code 0 without any dialog.
        assertTrue(order("checkOrderInCalendar").contains("{\"type\":3,\"code\":0}"));
        // No backend request is made, so none of these actions fetched the order.
        assertTrue(backend.requests().isEmpty());
    }

    /** The action, with the user declining the app's permission dialog. */
    private String denied(String action) {
        // Nothing is answered until after the dialog's button is clicked, so the whole sequence
        // runs inside after.
        return page.after(() -> {
            page.send("Order", action, A1);
            // Runs the posted work so the permission dialog is showing before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // button2 is the dialog's negative button, so clicking it declines.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        });
    }
}
