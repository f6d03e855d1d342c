/*
 * Wraps the Sensors Data SDK in a lazily created singleton. initSdk configures and starts the SDK,
 * registers fixed and per-event super properties, and marks the tracker ready. Every tracking
 * method goes through getApi, which returns null until setup has finished, so track, trackJson,
 * trackAppLog, showWebView and trackScreen do nothing until initSdk has run. The initState field
 * moves from 0 to 1 while setup runs and to 2 once setup completes.
 */
package com.draravan.m.analytics;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.draravan.m.common.App;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.MuidUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation;
import com.sensorsdata.analytics.android.sdk.SensorsDataTrackEventCallBackImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker {
    private SensorsDataAPI api;
    /**
     * 0 means not started, 1 means setup has begun, and 2 means setup is done; isInitialized
     * checks for 2.
     */
    private int initState;

    private SensorsTracker() {
    }

    public static SensorsTracker getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Returns the cached api if set; otherwise, once initialized, it fetches the SDK's shared
     * instance. If that is the SDK's empty implementation, initState is reset to 0 so that initSdk
     * runs the full setup again.
     */
    private SensorsDataAPI getApi() {
        if (api != null) return api;
        if (!isInitialized()) {
            return null;
        }
        api = SensorsDataAPI.sharedInstance(App.getInstance());
        if (api instanceof SensorsDataAPIEmptyImplementation) {
            initState = 0;
            api = initSdk();
        }
        return api;
    }

    public SensorsDataAPI initSdk() {
        // Re-entry guard: at state 1 or 2 the current field is returned, and that field is still
        // null until setup reaches the end.
        if (initState >= 1) return api;
        initState = 1;
        App app = App.getInstance();

        // Production builds report to the main endpoint; every other environment reports to the
        // test endpoint.
        String serverURL = NetworkEnvironment.isProduction() ?
                "https://za.travel.example/za.gif" :
                "https://za.travel.example/za_test.gif";
        // Events are flushed once 5 are queued or every 30 000 ms. SDK logging follows the debug
        // flag, and the JavaScript bridge lets web pages send events through the SDK.
        SAConfigOptions configOptions = new SAConfigOptions(serverURL)
                // 关闭 $AppClick 自动点击事件的采集
                .setAutoTrackEventType(3)
                .setNetworkTypePolicy(28)
            .setFlushBulkSize(5)
            .setFlushInterval(30 * 1000)
            .enableLog(AppEnvUtils.isDebug())
            .enableJavaScriptBridge(true);

        SensorsDataAPI.startWithConfigOptions(app, configOptions);

        SensorsDataAPI api = SensorsDataAPI.sharedInstance(app);
        // Known event names are accepted by returning true directly; any other name is left to the
        // default callback's decision.
        api.setTrackEventCallBack(new SensorsDataTrackEventCallBackImpl(){
            @Override
            public boolean onTrackEvent(String eventName, JSONObject eventProperties) {
                if (AnalyticsEvents.KNOWN_EVENTS.contains(eventName)) {
                    return true;
                }
                return super.onTrackEvent(eventName, eventProperties);
            }
        });
        // Clears earlier super properties before registering the fixed set, so values from a
        // previous registration do not linger.
        api.clearSuperProperties();
        try {
            // distinct_uid and muid both carry the value of MuidUtils.getMuid().
            api.registerSuperProperties(new JSONObject()
                    .putOpt("$product", "erc")
                    .putOpt("$project", "erc_app")
                    .putOpt("distinct_uid", MuidUtils.getMuid())
                    .putOpt("muid", MuidUtils.getMuid())
                    .putOpt("channel", "Android_Wap")
                    .putOpt("install_channel", ChannelUtils.getChannel())
            );
        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
        // Evaluated when events are tracked, so language and account ids reflect the current
        // login; on a JSON error it returns null.
        api.registerDynamicSuperProperties(() -> {
            JSONObject superProperty = new JSONObject();
            try {
                superProperty.putOpt("lang", LocaleUtils.getLanguage())
                        .putOpt("user_id", App.getInstance().getAccount().getUserId())
                        .putOpt("login_id", App.getInstance().getAccount().getUserId())
                        .putOpt("service_code", App.getInstance().getAccount().getUserActionId());
            } catch (JSONException e) {
                SALog.printStackTrace(e);
                return null;
            }
            return superProperty;
        });
        // isInitialized only becomes true here, after all registration has run.
        initState = 2;
        this.api = api;
        return api;
    }

    public boolean isInitialized() {
        return initState >= 2;
    }

    public void showWebView(WebView wv) {
        SensorsDataAPI api = getApi();
        if (api == null) return;
        api.showUpWebView(wv, false, true);
    }

    /**
     * An empty or null string sends the event with null properties. Malformed JSON is caught and
     * logged, and no event is sent.
     */
    public void trackJson(String event, String properties) {
        try {
            track(
                    event,
                    TextUtils.isEmpty(properties) ? null : new JSONObject(properties)
            );
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void track(String event, JSONObject properties) {
        // Empty or null event names are dropped before the SDK is touched.
        if (TextUtils.isEmpty(event)) return;
        SensorsDataAPI api = getApi();
        if (api == null) {
            return;
        }
        api.track(event, properties);
    }

    /**
     * Sends an app_log event whose properties are obj_type plus the given object nested under the
     * app_log key, e.g. {obj_type: "x", app_log: {...}}.
     */
    public void trackAppLog(@NonNull String objType, @NonNull JSONObject appLog) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("obj_type", objType);
            eventProperties.put(AnalyticsEvents.APP_LOG, appLog);
            track(AnalyticsEvents.APP_LOG, eventProperties);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }


    public void trackScreen(Object activity) {
        try {
            SensorsDataAPI api = getApi();
            if (api == null) return;
            api.trackViewScreen(activity);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void trackScreenNamed(String screenName, Object activity) {
        trackScreen(activity);
    }

    /**
     * Holder idiom: INSTANCE is created by class initialization the first time get is called, with
     * no explicit locking.
     */
    private static class InstanceHolder {
        private static final SensorsTracker INSTANCE = new SensorsTracker();

        static SensorsTracker get() {
            return INSTANCE;
        }
    }

}
