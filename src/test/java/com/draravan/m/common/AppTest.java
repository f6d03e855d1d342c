/*
 * Exercises the App singleton's bookkeeping: a stack of created activities indexed from the top,
 * page titles kept per key, a page state driven by start, stop and resume callbacks, and a user
 * agent that depends on the default locale. The lifecycle callbacks are called directly rather
 * than through real activity lifecycles. The test instance subscribes to EventBus so it can
 * capture String events posted while the app returns to the foreground.
 */
package com.draravan.m.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Filled by onEvent only while the test is registered, which happens only in the page-state
     * test.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @Test
    public void activityStackIsCountedFromTheTop() {
        App app = App.getInstance();
        Activity a = Robolectric.buildActivity(Activity.class).get();
        Activity b = Robolectric.buildActivity(Activity.class).get();
        Activity c = Robolectric.buildActivity(Activity.class).get();
        // Creating a again leaves three reachable entries, b, c, a from bottom to top. Index 0 is
        // the top, -1 and -2 step down, and -3 or any positive index gives null.
        // getActivitiesFrom(-2) yields the top two in bottom-to-top order, and 0 gives null.
        for (Activity x : Arrays.asList(a, b, c, a)) app.onActivityCreated(x, null);

        assertSame(a, app.getActivity(0));
        assertSame(b, app.getActivity(-2));
        assertNull(app.getActivity(-3));
        assertNull(app.getActivity(1));
        assertEquals(Arrays.asList(c, a), app.getActivitiesFrom(-2));
        assertNull(app.getActivitiesFrom(0));
    }

    @Test
    public void titlesKeepTheNewestNonEmptyValuePerKey() {
        App app = App.getInstance();
        app.putTitle("https://m.example/a", "First");
        app.putTitle("https://m.example/a", "Second");
        app.putTitle("https://m.example/a", "");

        // The empty title does not overwrite, so the newest non-empty value, "Second", remains.
        assertEquals("Second", app.getTitleValue("https://m.example/a"));
    }

    @Test
    public void pageStateSleepsWithoutStartedActivitiesAndWakesOnce() {
        App app = App.getInstance();
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // Registered before the callbacks, so that a BACK_TO_APP post during resume is captured.
        EventBus.getDefault().register(this);
        app.onActivityStarted(a);
        app.onActivityResumed(a);
        assertEquals("show", app.pageState);

        app.onActivityStopped(a);
        // Stopping the only started activity makes the state "sleep". The next start and resume
        // report "active" and post BACK_TO_APP once, and a further resume returns the state to
        // "show" without posting again.
        assertEquals("sleep", app.pageState);
        app.onActivityStarted(a);
        app.onActivityResumed(a);
        assertEquals("active", app.pageState);
        app.onActivityResumed(a);
        EventBus.getDefault().unregister(this);

        assertEquals("show", app.pageState);
        assertEquals(Arrays.asList(App.BACK_TO_APP), posted);
    }

    @Test
    public void userAgentMarksInAppPagesForArabicOnly() {
        // The default locale is process-wide, so it is restored in finally to keep other tests
        // unaffected even if an assertion fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ar"));
            App.getInstance().refreshUserAgent();
            assertTrue(App.getInstance().getUserAgent().endsWith(" PageMode/InApp"));

            Locale.setDefault(Locale.ENGLISH);
            App.getInstance().refreshUserAgent();
            assertFalse(App.getInstance().getUserAgent().contains("PageMode/InApp"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
