/*
 * Checks DateUtils.parseCalendar with the pattern "MMM d, yyyy hh:mm a". English markers parse
 * directly, while the local markers DP, PP and a spaced "p. m." are read back as AM or PM, and an
 * unknown marker gives null. The Crashlytics shadow returns a bare instance and collects each
 * recorded exception in a static list, so the test can count what the parser reported.
 * instrumentedPackages is needed for Robolectric to shadow a class from that library.
 */
package com.draravan.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.crashlytics", shadows = DateUtilsTest.Crashlytics.class)
public class DateUtilsTest {
    private static final String PATTERN = "MMM d, yyyy hh:mm a";
    /**
     * Static and never cleared, so the count checked below holds only while this is the only test
     * that records.
     */
    static final List<Throwable> recorded = new ArrayList<>();

    /** Crashlytics as on a device where it is set up: it takes the failed parse. */
    @Implements(FirebaseCrashlytics.class)
    public static class Crashlytics {
        @Implementation
        protected static FirebaseCrashlytics getInstance() {
            return Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }

        @Implementation
        protected void recordException(Throwable e) {
            recorded.add(e);
        }
    }

    private static int hour(String date) {
        return DateUtils.parseCalendar(date, PATTERN).get(Calendar.HOUR_OF_DAY);
    }

    /** The Spanish and Russian markers formatLocalizedDate writes are read back as AM/PM. */
    @Test
    public void retriesLocalMarkersAsAmPm() {
        assertEquals(10, hour("Jan 20, 2027 10:00 AM"));
        assertEquals(22, hour("Jan 20, 2027 10:00 p. m."));
        assertEquals(10, hour("Jan 20, 2027 10:00 " + DateUtils.DP));
        assertEquals(22, hour("Jan 20, 2027 10:00 " + DateUtils.PP));
        // An unknown marker yields null rather than throwing.
        assertNull(DateUtils.parseCalendar("Jan 20, 2027 10:00 xx", PATTERN));
        assertEquals(4, recorded.size());
    }
}
