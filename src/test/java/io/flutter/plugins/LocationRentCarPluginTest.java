/*
 * Opens MainFlutterActivity and calls the Location and RentCar plugins through the main Flutter
 * fragment's bridge channel, as Dart would. call wraps feature, method and args in the bridge's
 * map and returns whatever reply arrived after one idle of the main looper. The tests check a
 * refused location request, with its reply and toast, and that selectCalendar starts the calendar
 * screen without replying.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draravan.mobile.feature.rentcar.PickupReturnCalendarActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import io.flutter.MainFlutterActivity;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Location and RentCar plugins' answers over the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LocationRentCarPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainFlutterActivity activity;
    /**
     * Reset before each call; it stays null when the plugin hasn't answered by the time the looper
     * goes idle.
     */
    private String reply;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.newIntent(app, "draravan://native.to/language")).setup().get();
    }

    private String call(String feature, String method, Object args) {
        Map<String, Object> call = new HashMap<>();
        call.put("class", feature);
        call.put("method", method);
        call.put("args", args);
        reply = null;
        ((FlutterFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFlutterFragment")).getFlutterEngine()
                .getDartExecutor().dispatchFromDart("zzc.flutter.bridge", new MethodCall("callNativePlugin", call), new MethodChannel.Result() {
                    public void success(Object r) { reply = String.valueOf(r); }
                    // Errors and missing methods become recognisable strings, so they can't be
                    // mistaken for a null "no reply".
                    public void error(String c, String m, Object d) { reply = "error " + c; }
                    public void notImplemented() { reply = "notImplemented"; }
                });
        // Only work already queued is run; no time is advanced, so a reply posted later reads as
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void locationWithoutPermissionAnswersItsFailure() {
        // No location permission is granted in this test, so the plugin answers 401 and also shows
        // a toast.
        assertEquals("{\"state\":\"401\",\"message\":\"No Permission\"}", call("Location", "requestLocation", new HashMap<>()));
        assertEquals("Location failed, please turn on location services and allow location access", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectCalendarOpensTheCalendarWithoutReply() throws Exception {
        // The calendar drops a start within 500 ms of the last one, whichever test made it.
        Field last = PickupReturnCalendarActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The receiver is null because the field is static. Zero puts the last start far enough
        // back that this call isn't dropped.
        last.setLong(null, 0L);
        // selectCalendar never answers the bridge; it only starts PickupReturnCalendarActivity,
        // which is found as the next started activity.
        assertNull(call("RentCar", "selectCalendar", new JSONObject("{\"pickup_date\":\"1767261600000\",\"dropoff_date\":\"1767520800000\",\"day_interval\":1}")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupReturnCalendarActivity.class.getName(), next.getComponent().getClassName());
    }
}
