/*
 * Manages this device's push registration. setTokenAndRegister stores the FCM token and starts
 * requestLocation, which calls sendAppInit. That posts the device payload to the push server's
 * register endpoint and sends an app_init request. The FilterPolicy in that request's response, or
 * null on error, feeds uploadClientInfo, which gives the full payload to AwsSnsRegistrar as
 * CustomUserData. It also reports notification arrival and clicks to callback URLs. One instance
 * lives in a holder, and pushToken is shared state that is read whenever a payload is built.
 */
package com.draravan.app.feature.messaging;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.draravan.m.common.App;
import com.draravan.feature.analytics.AdjustUtils;
import com.draravan.m.feature.location.LocationResultData;
import com.draravan.m.feature.location.LocationService;
import com.draravan.m.lib.R;
import com.draravan.m.model.Account;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.network.xapi.HttpExecutor;
import com.draravan.m.network.xapi.response.EnvelopeCallback;
import com.draravan.m.network.xapi.response.Response;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;
import com.calneno.common.tool.rx.RxUtils;
import com.app.common.util.AppUtils;
import com.app.common.util.JsonUtil;
import com.app.common.util.MuidUtils;
import com.app.common.util.NotificationUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;

import org.apache.cordova.LOG;

public class PushClient {

    public static final String TAG = "PushClient";

    /**
     * fetchToken only invokes this with a non-empty token.
     */
    public interface TokenCallback {
        void onToken(String pushToken);
    }

    /**
     * Set by a successful fetchToken or by setTokenAndRegister, and null before that. Payloads
     * read it when they are built, not when registration starts.
     */
    private String pushToken;
    /**
     * Set as soon as init starts a fetch, so later init calls skip fetching even if that fetch
     * fails.
     */
    private boolean initialized = false;

    private PushClient() {
    }

    /**
     * Used by both uploads. The push-server upload passes a null policy, so its payload has no ip,
     * region_code, city or version_code keys.
     */
    private JsonObject buildRegistrationPayload(Context context, Location location, FilterPolicy filterPolicy) {
        Account account = App.getInstance().getAccount();

        JsonObject postParams = new JsonObject();
        String muidString = MuidUtils.getMuid();
        // Whole hours by integer division, truncated toward zero, e.g. UTC+5:30 gives
        // 19800000/3600000 = 5 and UTC-3:30 gives -3. The raw offset excludes daylight saving
        // time.
        postParams.addProperty("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000));
        postParams.addProperty("mobile_token", getPushToken());
        postParams.addProperty("app_type", NetworkEnvironment.isProduction() ? "APP_PRO" : "APP_DEV");
        postParams.addProperty("app_version", AppUtils.getVersionName());
        // The same MUID value is sent under three keys.
        postParams.addProperty("muid", muidString);
        postParams.addProperty("android_id", muidString);
        postParams.addProperty("open_udid", muidString);

        postParams.addProperty("userid", account.getUserId());
        postParams.addProperty("source", context.getString(R.string.app_source));
        postParams.addProperty("channel", ChannelUtils.getChannel());
        postParams.addProperty("language", LocaleUtils.getLanguage());
        // Sent as the string "1" or "0".
        String openpush = NotificationUtil.isNotificationEnabled() ? "1" : "0";
        postParams.addProperty("open_push", openpush);
        postParams.addProperty("mobile_info", Build.BRAND);
        postParams.addProperty("mobile_type", "Android");
        postParams.addProperty("sim_region_code", getSimRegionCode(context));

        String gpsAdid = AdjustUtils.getGpsAdidMuid();
        // gps_adid is only added when non-empty, and lat and lng only when a location exists.
        if (!TextUtils.isEmpty(gpsAdid)) {
            postParams.addProperty("gps_adid", gpsAdid);
        }

        // 关于定位参数
        if (location != null) {
            postParams.addProperty("lat", String.valueOf(location.getLatitude()));
            postParams.addProperty("lng", String.valueOf(location.getLongitude()));
        }

        if (filterPolicy != null) {
            postParams.addProperty("ip", filterPolicy.ip);
            postParams.addProperty("region_code", filterPolicy.region_code);
            // The policy's city_cn field is sent under the key "city".
            postParams.addProperty("city", filterPolicy.city_cn);
            postParams.addProperty("version_code", filterPolicy.version_code);
        }

        return postParams;
    }

    /**
     * 获取Sim 卡信息.
     */
    public static String getSimRegionCode(Context context) {
        // Uses the SIM's country code, or the first configured locale's country when that is
        // empty, and uppercases it, e.g. "jp" becomes "JP". It returns "" when both are empty.
        String iso = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            if (locale != null) {
                iso = locale.getCountry();
            }
        }
        iso = iso.toUpperCase();
        return iso;
    }

    public static PushClient getInstance() {
        // The holder class is initialized by the JVM on first use, so exactly one instance is
        // created.
        return PushClientHolder.get();
    }

    /**
     * 调用App Interface:app_init<br>
     * SNS 上传模块时, APP 需要通过接口将当前最符合用户的版本通知给APP
     */
    private void sendAppInit(final Context context, final Location location) {
        // 启动本地的推送服务
        uploadPushServiceInfo(context, location);
        // 更新
        Map<String, String> params = new HashMap<>();

        params.put("version", AppUtils.getVersionName());
        params.put("language", LocaleUtils.getLanguage());
        params.put("sim_region_code", getSimRegionCode(context));

        // A missing location is sent as the string "false", whereas the registration payload
        // leaves those keys out.
        params.put("lat", location == null ? "false" : String.valueOf(location.getLatitude()));
        params.put("lng", location == null ? "false" : String.valueOf(location.getLongitude()));

        // Both callbacks below end in uploadClientInfo, so SNS registration goes ahead with or
        // without a filter policy.
        String url = NetworkEnvironment.getBaseUrl(false) + "/api/common/mobile_push?act=app_init";

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .setCallbackInMainThread(false)
                .execute(new EnvelopeCallback<FilterPolicy>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error the payload is built without filter-policy fields.
                        uploadClientInfo(context, location, null);
                        LOG.e(TAG, "getSNSFilterPolicy onError", e);
                    }

                    @Override
                    public void onResponse(Response<FilterPolicy> response, int id) {
                        super.onResponse(response, id);
                        FilterPolicy filterPolicy = response.getData();
                        uploadClientInfo(context, location, filterPolicy);
                        LOG.d(TAG, "getSNSFilterPolicy onResponse: " + response);
                    }
                });
    }

    /**
     * Issues a GET to the callback URL through HttpExecutor. It returns true as soon as the
     * request is queued, not when it succeeds, and false for an empty URL.
     */
    private boolean reportNotificationClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        RequestCall httpRequest = OkHttpUtils.get().url(url).build().setCallbackInMainThread(false);
        HttpExecutor.getInstance().execute(httpRequest, new EnvelopeCallback<String>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.e(TAG, "reportNotificationClick onError", e);
            }

            @Override
            public void onResponse(Response<String> response, int id) {
                LOG.d(TAG, "reportNotificationClick onResponse: " + response);
            }
        });

        return true;
    }

    private void requestLocation(final Context context) {
        // start() returns a last-known location that may be null. sendAppInit runs right away with
        // it and again from the callback, so one token can be registered more than once.
        Location lastLocation = new LocationService.Builder()
                .context(context)
                .setTimeout(200)
                .setCallback(new LocationService.LocationCallback() {
                    @Override
                    public void onFail(int errCode) {
                        sendAppInit(context, null);
                    }

                    @Override
                    public void onSuccess(Location location, LocationResultData data) {
                        sendAppInit(context, location);
                    }
                })
                .build()
                .start();
        sendAppInit(context, lastLocation);
    }

    private void uploadPushServiceInfo(final Context context, final Location location) {

        JsonObject postParams = buildRegistrationPayload(context, location, null);
        // The JSON payload is converted to a map so it can be sent as form parameters.
        Map paramsMap = JsonUtil.toMap(postParams);

        // A custom host serves the push server too, as it serves the API (NetworkEnvironment.getApiHost).
        final String url = NetworkEnvironment.isProduction() ? "https://push.example/api/device/register"
                : NetworkEnvironment.isCustomHost(NetworkEnvironment.getCurrentHost())
                ? NetworkEnvironment.getBaseUrl(false) + "/api/device/register"
                : "https://push-test.example/api/device/register";

        // The response is only logged; failures are not retried.
        OkHttpUtils.post()
                .url(url)
                .params(paramsMap)
                .build()
                .setCallbackInMainThread(false)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {

                        LOG.d(TAG, "uplaodPushCloudServiceInfo onResponse: " + response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LOG.e(TAG, "uplaodPushCloudServiceInfo onError", e);
                    }
                });
    }

    private void uploadClientInfo(final Context context, final Location location, FilterPolicy filterPolicy) {

        // Built with the filter policy and serialized as a JSON string, which AwsSnsRegistrar
        // stores as the SNS endpoint's CustomUserData.
        final JsonObject customObject = buildRegistrationPayload(context, location, filterPolicy);
        LOG.d(TAG, "uploadClientInfo: " + customObject.toString());

        RxUtils.create(emitter -> {
            // Reads the token again at run time, so it uses whatever setTokenAndRegister last
            // stored.
            String pushToken = getPushToken();
            AwsSnsRegistrar.subscribe(context, pushToken, customObject.toString());
            emitter.onComplete();
        }).subscribe();
    }

    public String getPushToken() {
        return pushToken;
    }

    public void fetchToken(final TokenCallback callback) {
        // A cached token is delivered synchronously. Otherwise FCM answers later, and if the fetch
        // fails or returns an empty token the callback is never invoked.
        if (!TextUtils.isEmpty(pushToken)) {
            if (callback != null) {
                callback.onToken(pushToken);
            }
            return;
        }
        // Exceptions thrown while starting the request are caught here, and the callback is then
        // not called.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {

                            if (!task.isSuccessful()) {
                                LOG.e(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            if (TextUtils.isEmpty(token)) {
                                LOG.e(TAG, "getToken is isEmpty");
                                return;
                            }
                            // Cached before the callback runs, so code the callback triggers can
                            // read it through getPushToken.
                            pushToken = token;

                            if (callback != null) {
                                callback.onToken(token);
                            }

                            LOG.d(TAG, "getToken async: " + pushToken);

                        }
                    });

        } catch (Exception e) {
        }
    }

    public void init(Context context) {
        // Only caches the token; no registration happens here.
        if (initialized) {
            return;
        }

        fetchToken(null);
        initialized = true;
    }

    public void refreshToken(final Context context) {
        // With a cached token this registers again synchronously; otherwise it registers after FCM
        // answers.
        fetchToken(new TokenCallback() {
            @Override
            public void onToken(String token) {
                PushClient.this.setTokenAndRegister(context, token);
            }
        });
    }

    public void setTokenAndRegister(final Context context, String newToken) {
        // Empty tokens are ignored. Any other token, even an unchanged one, restarts the whole
        // location and registration chain.
        if (TextUtils.isEmpty(newToken)) {
            return;
        }
        pushToken = newToken;
        requestLocation(context);
    }

    /**
     * Returns true once a GET to the callback URL is started, and false for an empty URL. The
     * outcome is only logged.
     */
    public boolean reportNotificationArrived(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        OkHttpUtils.get().url(url).build().setCallbackInMainThread(false).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LOG.d(TAG, "reportNotificationArrived onResponse: " + response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.e(TAG, "reportNotificationArrived onError", e);
            }
        });

        return true;
    }

    public boolean handleNotificationClick(Uri callbackUri) {
        if (callbackUri == null) {
            return false;
        }
        // A missing parameter yields null, which makes reportNotificationClick return false.
        String url = callbackUri.getQueryParameter("click_callback_url");

        return reportNotificationClick(url);
    }

    /**
     * Holds the single instance; it is created when get() first touches this class.
     */
    private static class PushClientHolder {
        private static final PushClient INSTANCE = new PushClient();

        static PushClient get() {
            return INSTANCE;
        }
    }

}
