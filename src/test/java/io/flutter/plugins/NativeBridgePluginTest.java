/*
 * Opens MainFlutterActivity on a native link and plays Dart's side of the Flutter bridge against
 * the app's feature plugins. Every call goes to the main fragment's DartExecutor as a
 * callNativePlugin map of class, method and args. send waits in 20 ms looper steps for the Result
 * callback and reports error and notImplemented as strings. lastSentToDart reads what the native
 * side pushed back to Dart, such as notifications or a popup's init message. The tests cover
 * bridge error codes, argument forms, and the UI, Router, Navigator, Analytics,
 * RemoteNotification, Request, Localize, Notification, Popup and HomeAdPopup plugins.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.common.util.JsonUtil;
import com.app.common.util.PrefsUtils;
import com.draravan.feature.analytics.SdkShadows;
import com.draravan.m.common.App;
import com.draravan.m.coupon.CouponState;
import com.draravan.m.feature.locale.LanguageSelector;
import com.draravan.m.lib.R;
import com.draravan.m.model.VisibilityEvent;
import com.draravan.m.network.NetworkEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import io.flutter.MainFlutterActivity;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A Flutter page's Dart side calls the feature plugins of res/xml/flutter.xml over the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkShadows.Firebase.class)
public class NativeBridgePluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainFlutterActivity activity;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.newIntent(app, "draravan://native.to/language")).setup().get();
    }

    /**
     * Looks a page fragment up by tag; the result is null once that fragment has been removed.
     */
    private FlutterFragment page(String tag) {
        return (FlutterFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private DartExecutor dart() {
        return page("MainFlutterFragment").getFlutterEngine().getDartExecutor();
    }

    /**
     * 250 steps allow up to 5 s of looper time.
     */
    private String send(DartExecutor dart, String channel, String method, Object args) throws Exception {
        return send(dart, channel, method, args, 250);
    }

    /** Dart's call; the reply once it comes, within steps of 20 ms (1: a call answered at once or never). */
    private String send(DartExecutor dart, String channel, String method, Object args, int steps) throws Exception {
        String[] reply = {null};
        // The reply is stringified, so a map or JSON answer compares as text.
        dart.dispatchFromDart(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { reply[0] = String.valueOf(r); }
            public void error(String c, String m, Object d) { reply[0] = "error " + c; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        // Stops as soon as a reply has arrived. With steps = 1, a call that never answers costs
        // only one 20 ms step.
        for (int i = 0; i < steps && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Real time lets replies made on other threads, such as network calls, come back.
            Thread.sleep(10);
        }
        return reply[0];
    }

    private String call(String feature, String method, Object args) throws Exception {
        return call(feature, method, args, 250);
    }

    /**
     * Builds the bridge's request map. Its args value is passed through as is: a map, a
     * JSONObject, a string or null.
     */
    private String call(String feature, String method, Object args, int steps) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("class", feature);
        call.put("method", method);
        call.put("args", args);
        return send(dart(), "zzc.flutter.bridge", "callNativePlugin", call, steps);
    }

    /**
     * Returns the newest message the engine sent toward Dart, printed as channel, method and
     * arguments. It throws if nothing has been sent yet.
     */
    private String lastSentToDart(DartExecutor dart) {
        List<DartExecutor.Message> sent = dart.getSentMessages();
        return sent.get(sent.size() - 1).toString();
    }

    @Test
    public void errorCodesAndArgumentForms() throws Exception {
        // Missing arguments and a class that isn't a string both get code 101.
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", send(dart(), "zzc.flutter.bridge", "callNativePlugin", null));
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", send(dart(), "zzc.flutter.bridge", "callNativePlugin",
                Collections.singletonMap("class", 1)));
        // An unknown class gets 102 and a known class with an unknown method gets 103. Any method
        // other than callNativePlugin on the channel is not implemented.
        assertEquals("{\"state\":\"102\",\"message\":\"插件不存在\"}", call("UserPlugin", "getAccountInfo", null));
        assertEquals("{\"state\":\"103\",\"message\":\"插件不存在此方法\"}", call("User", "nope", null));
        assertEquals("notImplemented", send(dart(), "zzc.flutter.bridge", "other", null));
        // A map, an empty JSONObject and the string "{}" reach the plugin as the same arguments.
        // With nobody logged in, all three answer logined false.
        String map = call("User", "getAccountInfo", new HashMap<>());
        assertEquals("{\"state\":\"0\",\"message\":\"\",\"data\":{\"logined\":false,\"isLogined\":false}}", map);
        assertEquals(map, call("User", "getAccountInfo", new JSONObject()));
        assertEquals(map, call("User", "getAccountInfo", "{}"));
        // args that are no JSON reach the plugin as null, which RequestPlugin refuses
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", call("Request", "request", "not json"));
    }

    @Test
    public void uiShowsToastAndLoading() throws Exception {
        // showToast never replies, so a single step is enough before checking the toast.
        assertNull(call("UI", "showToast", Collections.singletonMap("toast", "Saved"), 1));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", call("UI", "startLoad", new HashMap<>()));
        // startLoad answers success and shows the activity's loading layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void routerOpensTheLinkAndNavigatorPops() throws Exception {
        // A native link opens another MainFlutterActivity. The activity start is posted, hence the
        // extra idle before checking.
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", call("Router", "openURL", Collections.singletonMap("url", "draravan://native.to/address")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainFlutterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // pop sends no reply; it finishes the current activity.
        call("Navigator", "pop", new HashMap<>(), 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsAndRemoteNotification() throws Exception {
        // SdkShadows keeps a list of events taken, which is shared between tests, so it is emptied
        // first.
        SdkShadows.taken().clear();
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", call("Analytics", "addAnalyticsEvent", Collections.singletonMap("name", "home_view")));
        assertEquals(Collections.singletonList("firebase home_view"), SdkShadows.taken());
        // notifications are on, the page asks them off: the system settings open
        call("RemoteNotification", "registerRemoteNotification", Collections.singletonMap("allowance", false), 1);
        assertTrue(shadowOf(app).getNextStartedActivity().getAction().contains("SETTINGS"));
    }

    @Test
    public void requestAnswersWithTheBackendData() throws Exception {
        Backend backend = Backend.start();
        try {
            // Points the app's network layer at the local backend through the custom-host
            // preferences. commit writes them before the request is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM)
                    .putString(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url()).commit();
            backend.answer("/v2/cars", "{\"cars\":[\"Civic\"]}");
            assertEquals("{\"state\":\"0\",\"message\":\"\",\"data\":{\"cars\":[\"Civic\"]}}",
                    call("Request", "request", new JSONObject("{\"url\":\"/v2/cars\",\"parameters\":{\"city\":\"Rome\"}}")));
            // The request's parameters travel as a GET query string.
            assertTrue(backend.requests().get(0).startsWith("GET /v2/cars?") && backend.requests().get(0).contains("city=Rome"));
            // An empty url is refused with 101 before anything is sent.
            assertEquals("{\"state\":\"101\",\"message\":\"url or method is empty\"}", call("Request", "request", Collections.singletonMap("url", "")));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void localizeAnswersTheLanguageList() throws Exception {
        // Until a language selector is set in the app config, the plugin answers 401.
        assertEquals("{\"state\":\"401\",\"message\":\"Language config is null\"}", call("Localize", "getLanguageConfig", new HashMap<>()));
        App.getInstance().appConfig.setLanguageSelector(JsonUtil.fromJson("{\"list\":[{\"param\":\"en\"}]}", LanguageSelector.class));
        // With no language chosen, selectIndex is -1, both at the top level and inside the echoed
        // config.
        assertEquals("{\"state\":\"0\",\"message\":\"\",\"data\":{\"selectIndex\":-1,\"data\":{\"list\":[{\"param\":\"en\"}],\"selectIndex\":-1}}}",
                call("Localize", "getLanguageConfig", new HashMap<>()));
    }

    @Test
    public void notificationForwardsLoginToDart() throws Exception {
        // addListener doesn't reply. Afterwards, a "logout" string on the EventBus is forwarded to
        // Dart as OnLoginStatusChanged with empty arguments.
        assertNull(call("Notification", "addListener", Collections.singletonMap("notification", "OnLoginStatusChanged"), 1));
        EventBus.getDefault().post("logout");
        assertEquals("zzc.flutter.bridge onNotification {\"notification\":\"OnLoginStatusChanged\",\"arguments\":{}}", lastSentToDart(dart()));
        call("Notification", "addListener", Collections.singletonMap("notification", "OnVisibilityChanged"), 1);
        // A visibility event is forwarded with its route and its status as type, here "show".
        EventBus.getDefault().post(new VisibilityEvent(VisibilityEvent.VISIBILITY_STATUS_SHOW, "deals"));
        assertEquals("zzc.flutter.bridge onNotification {\"notification\":\"OnVisibilityChanged\",\"arguments\":{\"route\":\"deals\",\"type\":\"show\"}}",
                lastSentToDart(dart()));
    }

    @Test
    public void popupOpensTheBoxAndHomeAdPopupClosesIt() throws Exception {
        // popupWindow opens a PopupFlutterFragment whose own engine is sent an init message on
        // box_channel that carries the given args.
        call("Popup", "popupWindow", new JSONObject("{\"url\":\"draravan://native.to/alert/ageSelection\",\"args\":{\"age\":30}}"), 1);
        FlutterFragment box = page("PopupFlutterFragment");
        DartExecutor boxDart = box.getFlutterEngine().getDartExecutor();
        String init = lastSentToDart(boxDart);
        assertTrue(init, init.startsWith("box_channel init {") && init.contains("\"args\":{\"age\":30}"));
        // The popup's box_channel answers getPlatformVersion with "Android" plus the OS release.
        assertEquals("Android " + Build.VERSION.RELEASE, send(boxDart, "box_channel", "getPlatformVersion", null));

        // The coupon set here is the one whose id is stored when the popup is closed.
        CouponState.current = JsonUtil.fromJson("{\"id\":\"c7\"}", CouponState.Coupon.class);
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", call("HomeAdPopup", "select", Collections.singletonMap("type", "close")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c7", PrefsUtils.getString("key_coupon_dialog_last_id", null));
        // Closing removes the popup fragment, so the lookup by its tag finds nothing.
        assertNull(page("PopupFlutterFragment"));
    }

    @Test
    public void popupOptionsWithNoButtonTextIsAnErrorAndShowsNothing() throws Exception {
        // The options carry text but no button text, so the call is refused with 101 and no dialog
        // is ever shown.
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", call("Popup", "popupOptions",
                new JSONObject("{\"title\":\"Leave booking?\",\"options\":[{\"text\":\"Stay\"},{\"text\":\"Leave\"}]}")));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
