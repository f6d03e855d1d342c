/*
 * Checks that tracking a deep link publishes a UtmTracker as a sticky EventBus event that holds
 * only the link's utm_ parameters, and that a link without any utm_ parameter publishes nothing.
 */
package com.draravan.m.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtmTrackerTest {

    /**
     * Polls up to 100 times at 20 ms, about two seconds, because the event may arrive from another
     * thread. Removing the sticky event returns it, or null after the timeout, and clears it, so
     * the second check cannot see the first tracker.
     */
    private static UtmTracker await() throws InterruptedException {
        for (int i = 0; i < 100 && EventBus.getDefault().getStickyEvent(UtmTracker.class) == null; i++) Thread.sleep(20);
        return EventBus.getDefault().removeStickyEvent(UtmTracker.class);
    }

    @Test
    public void deepLinkKeepsOnlyItsUtmParameters() throws Exception {
        UtmTracker.trackUtmParams(Uri.parse("draravan://url?utm_source=a&id=5&utm_medium=b"));
        UtmTracker tracker = await();

        assertNotNull(tracker);
        Field params = UtmTracker.class.getDeclaredField("params");
        params.setAccessible(true);
        // The id parameter is dropped, and the two utm_ entries keep their order from the link.
        assertEquals("{\"utm_source\":\"a\",\"utm_medium\":\"b\"}", params.get(tracker).toString());

        UtmTracker.trackUtmParams(Uri.parse("draravan://url?id=5"));
        // With no utm_ parameter, no event is posted, so the helper times out and returns null.
        assertNull(await());
    }
}
