/*
 * Tests EventReporter, which sends a named event with an action to the analytics SDKs, both
 * directly and through the Cordova AnalyticsPlugin that pages call. SdkShadows records what
 * Firebase and Facebook receive and reads what Adjust queued; events(n) waits because Adjust works
 * on its own thread. Each test starts with a fresh activity and an emptied record.
 */
package com.draravan.feature.analytics;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;


import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.plugin.AnalyticsPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkShadows.Firebase.class, SdkShadows.Facebook.class})
public class EventReporterTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Calling taken() before clearing marks Adjust packages still queued from earlier tests as
        // seen, so they do not show up in this test's events.
        SdkShadows.taken().clear();
    }

    /** The events the SDKs took in, once there are n (Adjust takes them on its own thread). */
    private static List<String> events(int n) throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s and returns the list even with fewer than n entries, so
        // a failing assertion shows what did arrive.
        for (int i = 0; i < 250 && SdkShadows.taken().size() < n; i++) Thread.sleep(20);
        return SdkShadows.events;
    }

    /** Plays the page: Analytics.analytics_logEvent through the Cordova plugin; returns its answer. */
    private String logEvent(String json) throws Exception {
        AnalyticsPlugin plugin = new AnalyticsPlugin();
        // No web view and no preferences are given; the Cordova interface only supplies the
        // activity.
        plugin.privateInitialize("Analytics", new CordovaInterfaceImpl(activity), null, null);
        // A one-element array lets the anonymous callback store the answer; it stays null if the
        // plugin answers only after execute returns.
        String[] answer = new String[1];
        // Cordova passes arguments as an array, so the event object becomes argument 0.
        plugin.execute("analytics_logEvent", new CordovaArgs(new JSONArray("[" + json + "]")),
                new CallbackContext("1", null) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        answer[0] = result.getStrMessage();
                    }
                });
        return answer[0];
    }

    @Test
    public void pageEventReachesFirebaseFacebookAndAdjust() throws Exception {
        String answer = logEvent("{\"eventName\":\"abc123\",\"action\":\"click\",\"sdk\":\"firebase,adjust,facebook\"}");

        assertEquals(0, new JSONObject(answer).getInt("status"));
        // Firebase and Facebook get the name joined to the action with an underscore, Adjust only
        // the bare name, and the recorded order is Firebase, Facebook, Adjust.
        assertEquals(Arrays.asList("firebase abc123_click", "facebook abc123_click", "adjust abc123"), events(3));
    }

    @Test
    public void unknownSdkAnswersItsErrorText() throws Exception {
        String answer = logEvent("{\"name\":\"x\",\"sdk\":\"nosuch\"}");

        // An unknown SDK name is answered with an error text, and no SDK records anything.
        assertEquals(true, answer.contains("不支持的sdk"));
        assertEquals(0, SdkShadows.events.size());
    }

    @Test
    public void emptySdkMeansFirebasePlusAdjustForClicksOnly() throws Exception {
        // An empty string means success; a click reaches Firebase and Adjust, a show reaches only
        // Firebase.
        assertEquals("", EventReporter.trackEvent(activity, "abc123", EventReporter.CLICK));
        assertEquals("", EventReporter.trackEvent(activity, "abc123", EventReporter.SHOW));
        // An Adjust token is six lowercase letters or digits; other names go to Firebase only.
        assertEquals("", EventReporter.trackEvent(activity, "Book_Now", EventReporter.CLICK));

        // Compared as sets because the Adjust entry arrives from another thread.
        assertEquals(new HashSet<>(Arrays.asList("firebase abc123_click", "adjust abc123", "firebase abc123_show",
                "firebase Book_Now_click")), new HashSet<>(events(4)));
    }

    @Test
    public void nameWinsAndParametersOrParasBecomeTheBundle() throws Exception {
        // name overrides eventName, and no action suffix is added; the object-valued parameter c
        // is left out of the bundle, leaving [a, b], while paras is given as a JSON string and
        // parsed.
        EventReporter.trackEventJson(activity, new JSONObject(
                "{\"name\":\"n1\",\"eventName\":\"e1\",\"action\":\"click\",\"parameters\":{\"a\":1,\"b\":\"x\",\"c\":{}}}"));
        EventReporter.trackEventJson(activity, new JSONObject("{\"eventName\":\"e2\",\"paras\":\"{\\\"d\\\":true}\"}"));

        assertEquals(Arrays.asList("firebase n1 [a, b]", "firebase e2 [d]"), SdkShadows.events);
        // A missing name and a null object are each answered with their own error text instead of
        // an empty string.
        assertEquals("事件名称不能为空", EventReporter.trackEventJson(activity, new JSONObject("{\"action\":\"click\"}")));
        assertEquals("参数错误", EventReporter.trackEventJson(activity, null));
    }
}
