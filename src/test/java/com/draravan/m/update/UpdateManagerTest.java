/*
 * Runs the update check against a local Backend whose /v2/version/upgrades answer each test sets,
 * with the app's network host pointed at that backend in setUp. startHome builds the home and
 * polls the main looper for about two seconds for a newly shown dialog, because the answer arrives
 * asynchronously. The tests cover a forced update, which has no dismiss button, shows on every
 * start and opens the download URL. They also cover an optional update that shows once until a
 * forced one was offered, falling back to an installed store named in the answer, a null data
 * body, and a check left unanswered. tearDown clears HomeTabManager's static singleton so each
 * test builds a fresh one.
 */
package com.draravan.m.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.m.R;
import com.draravan.m.feature.home.MainActivity;
import com.draravan.m.network.NetworkEnvironment;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private Backend backend;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Setting the custom host and then selecting HOST_CUSTOM routes the app's requests to this
        // backend's URL.
        backend = Backend.start();
        NetworkEnvironment.setCustomHost(backend.url());
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
    }

    @After
    public void tearDown() {
        backend.stop();
        HomeTabManager.reset();
        // reset is followed by nulling the static instance, so the next test creates a new
        // HomeTabManager instead of reusing this one.
        ReflectionHelpers.setStaticField(HomeTabManager.class, "instance", null);
    }

    /**
     * The answer has a fixed release note and download URL; force is "1" for a forced update and
     * "0" for an optional one, as the tests use it.
     */
    private void answer(String version, String force) {
        backend.answer("/v2/version/upgrades", "{\"status\":0,\"msg\":\"ok\",\"data\":{\"version\":\"" + version
                + "\",\"release_note\":\"Faster search\",\"show_dialog\":\"1\",\"force_update\":\"" + force
                + "\",\"download_app_url\":\"https://dl.travelhub.example/app.apk\"}}");
    }

    /** Starts the home; the update dialog it shows once its check is answered, else null. */
    private Dialog startHome() throws Exception {
        // The latest dialog from an earlier start is remembered so that it is not mistaken for
        // this start's dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 40 rounds of 50 ms give the check about two seconds, and each round drains the main
        // looper so posted callbacks run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // When no dialog was ever shown, both values are null, so the comparison fails before
            // isShowing is called.
            if (d != before && d.isShowing()) return d;
        }
        return null;
    }

    @Test
    public void forcedUpdateShowsOnEveryStartAndOpensTheDownloadUrl() throws Exception {
        answer("1.1.0", "1");
        Dialog dialog = startHome();

        assertEquals("Faster search", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // assertNotEquals with VISIBLE accepts the button being either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("https://dl.travelhub.example/app.apk", shadowOf(home.getApplication()).getNextStartedActivity().getDataString());
        // Another start with the same forced answer shows the dialog again.
        assertNotNull(startHome());
    }

    @Test
    public void optionalUpdateShowsOnceUntilAForcedOneWasOffered() throws Exception {
        answer("1.1.0", "0");
        // Declining the optional update with the negative button keeps the same version from
        // showing at the next start.
        startHome().findViewById(R.id.negativeButton).performClick();
        assertNull(startHome());

        // Once a forced offer for the version was seen and dismissed, the same version answered as
        // optional shows again, overriding the earlier decline.
        answer("1.1.0", "1");
        startHome().dismiss();
        answer("1.1.0", "0");
        assertNotNull(startHome());
    }

    @Test
    public void withoutDownloadUrlTheInstalledStoreTheAnswerNamesOpens() throws Exception {
        // the Play store, which opens market:// links, is on the device before the home starts
        StoreHelperTest.store(StoreHelper.GOOGLE_PLAY_PACKAGE);
        backend.answer("/v2/version/upgrades", "{\"status\":0,\"msg\":\"ok\",\"data\":{\"version\":\"1.1.0\",\"show_dialog\":\"1\","
                + "\"force_update\":\"0\",\"download_app_url\":\"\",\"upgrade_channel_list\":[\"" + StoreHelper.GOOGLE_PLAY_PACKAGE + "\"]}}");

        startHome().findViewById(R.id.positiveButton).performClick();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(StoreHelper.GOOGLE_PLAY_PACKAGE, opened.getPackage());
        assertEquals("market://details?id=" + home.getPackageName(), opened.getDataString());
    }

    @Test
    public void answerWithoutDataEndsTheCheck() throws Exception {
        backend.answer("/v2/version/upgrades", "{\"status\":0,\"msg\":\"ok\",\"data\":null}");
        boolean[] finished = {false};
        // UpdateManager is used directly rather than through startHome, so the test can pass its
        // own listener and see onCheckFinished.
        new UpdateManager(Robolectric.buildActivity(MainActivity.class).setup().get()).checkUpdate(new UpdateManager.UpdateListener() {
            @Override
            public void onCheckFinished() { finished[0] = true; }
        });
        // The loop stops as soon as the listener fires; if it never fires, the assertion fails
        // after about two seconds.
        for (int i = 0; i < 40 && !finished[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
    }

    @Test
    public void failedCheckShowsNothing() throws Exception {
        assertNull(startHome());
        // A POST to the upgrades path was recorded, so nothing showed because the answer failed,
        // not because no check ran.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("POST /v2/version/upgrades")));
    }
}
