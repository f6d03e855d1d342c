/*
 * Tests OrderCalendarRepository, which writes calendar events for orders. The tests cover the text
 * of an event's description, a sync that asks the backend for order states and deletes or moves
 * events, and which calendar an event is stored in. Order data comes from JSON fixtures under
 * scripts/data, and the calendar is backed by CalendarProvider registered under the calendar
 * authority.
 */
package com.draravan.feature.order.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import app.order.RebookOrderInfo;
import backend.Backend;
import com.draravan.m.network.NetworkEnvironment;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import device.CalendarProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderCalendarRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrderCalendarRepository repository = new OrderCalendarRepository();

    private static String file(String name) throws Exception {
        // Path relative to the working directory, read as UTF-8.
        return new String(Files.readAllBytes(Paths.get("scripts/data/" + name)), "UTF-8");
    }

    private static RebookOrderInfo orderA1() throws Exception {
        // The fixture wraps the order in a "data" member, and only that member is mapped to
        // RebookOrderInfo.
        return new Gson().fromJson(JsonParser.parseString(file("10-order-A1.json")).getAsJsonObject().get("data"), RebookOrderInfo.class);
    }

    @Test
    public void descriptionNumbersTheItemsAndLinksTheMapAtLatitudeLongitude() throws Exception {
        // Items are numbered from "1) ", and each place gets a map link holding its latitude,
        // longitude and name, with spaces written as +.
        String description = repository.buildEventDescription(app, orderA1());
        assertTrue(description, description.startsWith("1) "));
        assertTrue(description, description.contains("\nhttps://maps.google.com/maps/@31.23041,121.4737z?q=Airport+T1&hl=en\n"));
        assertTrue(description, description.contains("\nhttps://maps.google.com/maps/@31.2495,121.4555z?q=Central+Station&hl=en\n"));
        // (?s) lets .* cross newlines, so the pattern requires item 13 and then the order link as
        // the very end of the text.
        assertTrue(description, description.matches("(?s).*\n13\\) [^\n]+\nhttps://m.rentalapp.com.example/order/A1"));
    }

    @Test
    public void syncDeletesCancelledOrdersAndMovesRebookedOnes() throws Exception {
        // Registering the provider gives this test a calendar store of its own.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Backend backend = Backend.start();
        backend.answer("/v2/order/infos", file("10-orders-sync.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM)
                .putString(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url()).commit();
        // All three events are built from the same A1 data; only the order id differs.
        for (String id : new String[] {"C1", "R1", "E1"}) repository.addEventForOrder(app, id, orderA1());
        // The fetch completes asynchronously; the loop waits until an event exists for R2, at most
        // 250 rounds of 20 ms idled plus 20 ms slept.
        repository.fetchOrderInfos(null, "C1,R1,E1");
        for (int i = 0; i < 250 && repository.isOrderEventActive(app, "R2") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        backend.stop();
        // 1 means an active event and 0 none: R1 was moved to R2, C1 was deleted and E1 was kept.
        assertEquals(1, repository.isOrderEventActive(app, "R2"));
        assertEquals(0, repository.isOrderEventActive(app, "R1"));
        assertEquals(0, repository.isOrderEventActive(app, "C1"));
        assertEquals(1, repository.isOrderEventActive(app, "E1"));
    }

    @Test
    public void eventsGoIntoTheAppsOwnCalendar() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues personal = new ContentValues();
        personal.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@mail.example");
        personal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        // A personal account's calendar is inserted first, so the event's calendar id shows
        // whether the repository used that calendar.
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, personal);
        repository.addEventForOrder(app, "A1", orderA1());
        Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        event.moveToFirst();
        // Calendar id 2 is expected, so the event did not go into the calendar inserted first.
        assertEquals(2, event.getInt(event.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
    }
}
