package com.draravan.m.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.draravan.m.R;
import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.network.NetworkEnvironment;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final List<String> heard = new ArrayList<>();
    private final UpdateManager.UpdateListener listener = new UpdateManager.UpdateListener() {
        @Override
        public void onCheckFailed() {
            heard.add("failed");
        }

        @Override
        public void onCheckFinished() {
            heard.add("finished");
        }
    };
    private Backend backend;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        NetworkEnvironment.setCustomHost(backend.url());
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
        home = Robolectric.buildActivity(HomeActivity.class).create().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Dialog check(String data) throws Exception {
        backend.answer("/v2/version/upgrades", "{\"status\":0,\"msg\":\"ok\"" + (data == null ? "" : ",\"data\":" + data) + "}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        heard.clear();
        new UpdateManager(home).checkUpdate(listener);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != before && d.isShowing()) return d;
            if (!heard.isEmpty()) return null;
        }
        throw new AssertionError("no answer");
    }

    private static String offer(String version, String force) {
        return "{\"version\":\"" + version + "\",\"release_note\":\"Faster search\",\"show_dialog\":\"1\",\"force_update\":\""
                + force + "\",\"download_app_url\":\"https://dl.travelhub.example/app.apk\"}";
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndOpensTheDownloadUrl() throws Exception {
        Dialog dialog = check(offer("9.9.9", "1"));

        assertEquals("Faster search", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("https://dl.travelhub.example/app.apk",
                shadowOf(home.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(backend.requests().get(0).startsWith("POST /v2/version/upgrades"));
    }

    @Test
    public void optionalUpdateShowsOncePerVersionPairForcedEveryTime() throws Exception {
        check(offer("9.9.9", "0")).findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("finished"), heard);

        assertEquals(null, check(offer("9.9.9", "0")));
        assertEquals(List.of("finished"), heard);
        check(offer("9.9.10", "0")).dismiss();
        check(offer("9.9.10", "1")).dismiss();
        check(offer("9.9.10", "1"));
    }

    @Test
    public void noDataEndsTheCheck() throws Exception {
        assertSame(null, check(null));
        assertEquals(List.of("failed", "finished"), heard);
    }
}
