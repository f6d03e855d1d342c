/*
 * Drives SnsLoginHandler's social sign-ins from a plain Robolectric activity. login() passes a
 * callback that records the status field of each JSON answer. signIn plays the device: it builds
 * the screen the handler started for a result, backs out if that screen is still open, and hands
 * its result code and intent to onActivityResult. The tests check which screen each event starts,
 * that an unknown event is refused, the status each outcome reports, and that a repeated cancel is
 * answered once.
 */
package com.draravan.mobile.feature.sns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SnsLoginHandler handler = new SnsLoginHandler();
    private final List<Integer> statuses = new ArrayList<>();

    private boolean login(String event) {
        // The callback returns List.add's result, which is true; JSON that can't be parsed fails
        // the test as an AssertionError.
        return handler.login(activity, event, json -> {
            try {
                return statuses.add(new JSONObject(json).getInt("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Plays the device: the screen the login started for a result runs, the user backs out if it stays; its result goes back. */
    private String signIn(String event) throws Exception {
        assertTrue(login(event));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Resolving the started intent proves the screen is declared in the merged manifest, so a
        // device could open it.
        assertNotNull(activity.getPackageManager().resolveActivity(started.intent, 0));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).create();
        // The calling activity is set before start so the screen sees a caller, as it would when
        // started for a result.
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        Activity screen = controller.start().resume().get();
        // A screen still open after create, start and resume is closed with back, which finishes
        // it with a canceled result unless it set another.
        if (!screen.isFinishing()) screen.onBackPressed();
        handler.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getClass().getSimpleName();
    }

    @Test
    public void eachSignInStartsItsScreenAndAnswersOnceOfflineAndUnknownEventsAreRefused() throws Exception {
        assertEquals("FacebookActivity", signIn("facebook"));
        assertEquals("SignInHubActivity", signIn("google"));
        assertEquals("LineAuthenticationActivity", signIn("line"));
        // the Twitter stand-in answers without a screen
        assertTrue(login("twitter"));
        // An event with no provider returns false and adds no status, which is why the list holds
        // four entries.
        assertFalse(login("wechat"));

        // Facebook cancelled, Google's and LINE's screens and Twitter failed
        assertEquals(List.of(2, 3, 3, 3), statuses);
    }

    @Test
    public void lineCancelIsAnsweredOnce() {
        login("line");
        // The same cancel is delivered twice; only the first reaches the callback.
        handler.onActivityResult(9008, Activity.RESULT_CANCELED, new Intent());
        handler.onActivityResult(9008, Activity.RESULT_CANCELED, new Intent());

        assertEquals(List.of(2), statuses);
    }
}
