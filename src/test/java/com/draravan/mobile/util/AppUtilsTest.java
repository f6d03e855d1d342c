/*
 * Checks the hidden entry AppUtils attaches to a view. Clicking the title quickly enough times
 * shows a floating window tagged with the debug activity's canonical name, and its image opens
 * that activity. tap() clicks with 100 ms sleeps between clicks and then drains the main looper.
 * The second test shows that a 400 ms pause after nine taps resets the count, so a tenth tap shows
 * nothing.
 */
package com.draravan.mobile.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.draravan.m.feature.test.FunTestActivity;
import com.yhao.floatwindow.FloatWindow;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static final String TAG = FunTestActivity.class.getCanonicalName();

    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView title = new TextView(page);

    private void tap(int times) {
        for (int i = 0; i < times; i++) {
            title.performClick();
            SystemClock.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tenQuickTapsShowTheEntryThatOpensTheDebugScreen() {
        // Overlay drawing is allowed so the floating window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        AppUtils.attachFunTestEntrance(title);
        tap(10);

        assertNotNull(FloatWindow.get(TAG));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window view is taken as the entry image.
        ImageView entry = (ImageView) windows.get(windows.size() - 1);
        entry.performClick();
        assertEquals(FunTestActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Destroying the tag keeps this window from being found by FloatWindow.get in later tests.
        FloatWindow.destroy(TAG);
    }

    @Test
    public void aPauseStartsTheCountAgain() {
        AppUtils.attachFunTestEntrance(title);
        tap(9);
        // The looper clock moves 400 ms, so the tenth tap comes after the gap that restarts the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(1);

        assertNull(FloatWindow.get(TAG));
    }
}
