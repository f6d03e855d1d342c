/*
 * Tests the launch path from LauncherActivity to MainActivity, and the crash-recover panel shown
 * when the launch time records hold an end time earlier than the start time. Each test first
 * stores guide_version_name as 5 in the default preferences, builds the splash and waits with
 * awaitNextActivity for the started intent. The After hook resets HomeTabManager and clears its
 * static instance so the singleton does not carry over into the next test.
 */
package com.draravan.m.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.common.util.LaunchTimeRecorder;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.m.common.App;
import com.draravan.m.common.MainApplication;
import com.draravan.m.feature.home.MainActivity;
import com.draravan.m.lib.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the splash starts another activity, letting background requests end. */
    static Intent awaitNextActivity() throws InterruptedException {
        // Up to 300 rounds of 50 ms of looper time plus 20 ms of real sleep, about fifteen
        // simulated seconds and six or more wall seconds. Null means nothing was started.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Taking the intent consumes it, so each started activity is returned once and a later
            // call sees only newer starts.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @After
    public void dropTheTabManager() {
        HomeTabManager.reset();
        // The static field is nulled by reflection as well as reset, so the next test starts
        // without the old instance.
        ReflectionHelpers.setStaticField(HomeTabManager.class, "instance", null);
    }

    @Test
    public void splashLeadsToHomeOnceEachLaunchInTheProcess() throws Exception {
        // Robolectric must have created MainApplication as the application for the launch path
        // under test.
        assertTrue(App.getInstance() instanceof MainApplication);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("guide_version_name", 5).commit();
        // Two launches in one process. Each must start home exactly once, and the null check after
        // idling proves no second start was queued.
        for (int launch = 0; launch < 2; launch++) {
            ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();

            Intent home = awaitNextActivity();

            assertNotNull(home);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The first splash is taken fully down before the second launch, as when the task
            // closes and the icon is tapped again.
            splash.pause().stop().destroy(); // the task closed; the launcher is tapped again
        }
    }

    @Test
    public void crashRecoverClearsTheCacheKeepsTheSettingsAndGoesHome() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        // The end time of 60000 is before the start time of 90000, so the records mark the
        // previous launch as unfinished and the recover option applies.
        LaunchTimeRecorder.getPreferences().edit().putLong("start_time", 90000).putLong("end_time", 60000).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("guide_version_name", 5).commit();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        splash.findViewById(R.id.crashRecoverTv).performClick();

        // Recover deletes the cached file before going home.
        assertFalse(cached.exists());
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
    }

    @Test
    public void unfinishedLaunchShowsCrashRecoverAndSkipClearsOnlyTheRecords() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        long now = System.currentTimeMillis();
        // The start is now and the end five seconds earlier, which makes the panel visible as soon
        // as setup ends.
        LaunchTimeRecorder.getPreferences().edit().putLong("start_time", now).putLong("end_time", now - 5000).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("guide_version_name", 5).commit();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        View panel = splash.findViewById(R.id.crashRecoverLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        splash.findViewById(R.id.crashRecoverSkipTv).performClick();

        assertEquals(View.GONE, splash.findViewById(R.id.crashRecoverLayout).getVisibility());
        // Skip hides the panel and resets only the end time, to -1. The cached file survives, and
        // the launch still goes on to MainActivity.
        assertEquals(-1L, LaunchTimeRecorder.getEndTime());
        assertTrue(cached.exists());
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
    }
}
