package com.draravan.mobile.feature.sns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SnsLoginHandler handler = new SnsLoginHandler();
    private final List<Integer> statuses = new ArrayList<>();

    private boolean login(String event) {
        return handler.login(activity, event, json -> {
            try {
                return statuses.add(new JSONObject(json).getInt("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void lineSignInOfflineAnswersFailure() {
        assertTrue(login("line"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(LineAuthenticationActivity.class, started.intent).create().get();

        handler.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals(List.of(3), statuses);
    }

    @Test
    public void twitterAndGoogleOfflineAnswerFailureAndUnknownEventsAreRefused() {
        assertTrue(login("twitter"));
        assertTrue(login("google"));
        // without Play services the sign-in cannot start (1), or its screen answers failure (3)
        handler.onActivityResult(9009, Activity.RESULT_CANCELED, null);
        assertFalse(login("wechat"));

        assertEquals(2, statuses.size());
        assertEquals(3, (int) statuses.get(0));
        assertTrue(statuses.get(1) == 1 || statuses.get(1) == 3);
    }

    @Test
    public void lineCancelIsAnsweredOnce() {
        login("line");
        handler.onActivityResult(9008, Activity.RESULT_CANCELED, new Intent());
        handler.onActivityResult(9008, Activity.RESULT_CANCELED, new Intent());

        assertEquals(List.of(2), statuses);
    }
}
