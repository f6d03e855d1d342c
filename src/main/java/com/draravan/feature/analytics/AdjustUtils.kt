/*
 * Wraps the Adjust SDK in static helpers. init builds an AdjustConfig from the app token supplied
 * by the app config's Adjust delegate, attaches listeners, hands the config to the delegate and
 * then starts the SDK, while pause and resume forward lifecycle calls. Two values are cached in
 * PrefsUtils: the Google advertising id, written by a callback requested at the end of init, and
 * the attribution as JSON, written by the attribution listener or on the first successful read.
 * getGpsAdid, getGpsAdidStatus and getAttribution read those caches, so their results depend on
 * init having run and on those callbacks having fired.
 */
package com.draravan.feature.analytics

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.oaid.AdjustOaid
import com.google.gson.GsonBuilder
import com.draravan.m.common.App
import com.draravan.mobile.util.AppEnvUtils
import com.draravan.mobile.util.ChannelUtils
import com.app.common.util.JsonUtil
import com.app.common.util.MuidUtils
import com.app.common.util.PrefsUtils
import org.apache.cordova.LOG

/**
 * @description Adjust 封装
 *
 */
class AdjustUtils {

    companion object {

        private const val TAG = "Adjust"

        /**
         * Preference key for the cached advertising id; getGpsAdidStatus uses the mere presence of
         * the key, even with an empty value, to tell a received callback from none.
         */
        const val GPS_ADID_KEY = "gps_adid"

        /**
         * 获取Adid对应的muid
         */
        @JvmStatic
        fun getAdidMuid(): String? {
            // Passes whatever Adjust currently reports, which can be null until the SDK has
            // obtained an adid.
            return MuidUtils.getMuid(getAdid())
        }

        /**
         * 获取设备标识对应的muid
         */
        @JvmStatic
        fun getDeviceMuid(): String? {
            // When no device id info is available, returns null without calling getMuid.
            val info = MuidUtils.getDeviceIdInfo() ?: return null
            return MuidUtils.getMuid(info.id)
        }

        /**
         * 获取gps_adid对应的muid
         */
        @JvmStatic
        fun getGpsAdidMuid(): String? {
            // Reads the cached preference value rather than asking the SDK, so it sees null until
            // the init callback has stored something, and an empty string if that callback
            // delivered null.
            return MuidUtils.getMuid(getGpsAdid())
        }

        /**
         * GetAdjustToken
         *
         * @return String Adjust应用Token
         */
        @JvmStatic
        fun getAdjustToken(): String {
            // The channel only feeds the log line below; the token depends solely on the delegate.
            val channel = ChannelUtils.getChannel()

            // A missing delegate or a null token yields an empty string, which init and
            // EventReporter both treat as Adjust being unconfigured.
            var adjustToken = App.getInstance().appConfig.getAdjustDelegate()?.getAppToken().orEmpty()

            LOG.d(TAG, "getAdustToken -> $channel -> $adjustToken")

            return adjustToken
        }

        /**
         * 获取事件Id
         * @param event Activity事件id
         * @return String 事件唯一标识
         */
        @JvmStatic
        fun getEventToken(event: String) =
            (App.getInstance().appConfig.getAdjustDelegate()?.getEventToken(event) ?: event)
                .run { if (length == 6 && "^[a-z0-9]{6}$".toRegex().matches(this)) this else "" }


        /**
         * 获取Adid，会在初始化事件返回之后返回
         *
         * @return String Adid
         */
        @JvmStatic
        fun getAdid(): String? {
            return Adjust.getAdid()
        }


        /**
         * 初始化Adjust
         */
        @JvmStatic
        fun init() {

            val adjustToken = getAdjustToken()
            // An empty token returns before any config or listener is created, so neither the
            // advertising id nor the attribution listener is set up.
            if (adjustToken.isEmpty()) {
                return
            }

            val app = App.getInstance()
            val environment = if (AppEnvUtils.isDebug()) {
                // debug环境
                AdjustConfig.ENVIRONMENT_SANDBOX
            } else {
                //正式环境
                AdjustConfig.ENVIRONMENT_PRODUCTION
            }
            val config = AdjustConfig(app, adjustToken, environment)
            // Listeners are registered on the config, so they take effect only through the
            // Adjust.onCreate call below.
            config.setOnAttributionChangedListener { attribution -> onAttributionChanged(attribution) }
            config.setOnEventTrackingSucceededListener { eventSuccess ->
                onEventSuccess(
                    eventSuccess
                )
            }
            config.setOnEventTrackingFailedListener { eventFailure ->
                onEventFailure(
                    eventFailure
                )
            }
            config.setOnSessionTrackingSucceededListener { sessionSuccess ->
                onSessionSuccess(
                    sessionSuccess
                )
            }
            config.setOnSessionTrackingFailedListener { sessionFailure -> onSessionFailure(sessionFailure) }
            config.setOnDeeplinkResponseListener { uri -> onDeeplinkReceived(uri) }
            // 开启预装归因
            config.setPreinstallTrackingEnabled(true)
            // 开启后台发送
            config.setSendInBackground(true)
            config.setSendInBackground(true)

            // The delegate receives the fully built config before onCreate, so anything it sets on
            // it is in place when the SDK starts.
            App.getInstance().appConfig.getAdjustDelegate()?.init(config)

            // OAID is read only for the "huawei" channel, and before onCreate.
            if (ChannelUtils.getChannel() == "huawei") {
                AdjustOaid.readOaid(app)
            }
            Adjust.onCreate(config)
            // The advertising id arrives asynchronously; until this callback stores it, getGpsAdid
            // returns null and getGpsAdidStatus returns -1.
            Adjust.getGoogleAdId(app) { gpsAdid -> saveGpsAdid(gpsAdid) }
        }

        /**
         * 页面暂停
         */
        @JvmStatic
        fun pause() {
            Adjust.onPause()
        }

        /**
         * 页面继续
         */
        @JvmStatic
        fun resume() {
            Adjust.onResume()
        }


        /**
         * 是否启用Adjust
         *
         * @return 运行返回true
         */
        @JvmStatic
        fun isAdjustEnabled(): Boolean {
            return Adjust.isEnabled()
        }

        /**
         * 保存gps_adid
         *
         * @param gpsAdid gps_adid
         */
        private fun saveGpsAdid(gpsAdid: String?) {
            // A null id is stored as an empty string so the key still exists, which makes
            // getGpsAdidStatus return 0 instead of -1.
            PrefsUtils.putString(GPS_ADID_KEY, gpsAdid ?: "")
        }

        /**
         * 获取gps_adid
         *
         * @return gpsAdid gps_adid
         */
        @JvmStatic
        fun getGpsAdid(): String? {
            return PrefsUtils.getString(GPS_ADID_KEY, null)
        }

        /**
         *
         * 获取GPS_ADID的保存状态
         *
         * @return ret  -1 没有收到回调 0：不存在   1：存在
         */
        @JvmStatic
        fun getGpsAdidStatus(): Int {
            // Example: key never written gives -1, stored "" gives 0, any non-empty stored id
            // gives 1.
            if (!PrefsUtils.contains(GPS_ADID_KEY)) {
                return -1
            }

            val currentAdid = if (TextUtils.isEmpty(PrefsUtils.getString(GPS_ADID_KEY, null))) {
                0
            } else {
                1
            }
            return currentAdid
        }

        /**
         * 保存attribution
         *
         * @param attribution attribution
         */
        @JvmStatic
        private fun saveAttribution(attribution: AdjustAttribution) {
            try {
                //要保存的数据对象
                val attributionKey = "adjust_attribution";
                // serializeSpecialFloatingPointValues lets Gson write NaN or infinite numbers
                // instead of throwing; any other failure is caught below and nothing is stored.
                val gson =
                    GsonBuilder().serializeSpecialFloatingPointValues().create()
                PrefsUtils.putString(attributionKey, gson.toJson(attribution))

            } catch (e: Exception) {
                e.printStackTrace();
            }
        }

        /**
         * 提供了归因数据
         *
         * @return attribution AdjustAttribution对象
         */
        @JvmStatic
        fun getAttribution(): AdjustAttribution? {
            val attributionKey = "adjust_attribution"
            var attributionStr: String? = PrefsUtils.getString(attributionKey, null)
            // A cached JSON value wins over the SDK's live one; once stored, it changes only when
            // onAttributionChanged saves a newer attribution.
            if (attributionStr != null && attributionStr.isNotEmpty()) {
                return JsonUtil.fromJson(attributionStr, AdjustAttribution::class.java)
            } else {
                // With nothing cached, the SDK's current attribution is fetched and cached; if
                // Adjust has none yet, null is returned and the next call asks again.
                var attribution = Adjust.getAttribution()
                if (attribution != null) {
                    saveAttribution(attribution)
                    return attribution
                }
            }

            return null

        }

        /**
         * 归因回调
         *
         * @param attribution AdjustAttribution
         */
        private fun onAttributionChanged(attribution: AdjustAttribution) {
            // Every attribution change replaces the cached JSON, keeping getAttribution current.
            Log.d(TAG, "Attribution callback called!")
            Log.d(TAG, "Attribution: " + attribution.toString())
            saveAttribution(attribution)
        }

        /**
         * Event success callback
         *
         * @param eventSuccessResponseData AdjustEventSuccess
         */
        private fun onEventSuccess(eventSuccessResponseData: AdjustEventSuccess) {
            // Like the other event and session listeners, this only logs and changes no state.
            Log.d(TAG, "Event success callback called!")
            Log.d(TAG, "Event success data: " + eventSuccessResponseData.toString())
        }

        /**
         * Event failure callback
         *
         * @param eventFailureResponseData AdjustEventFailure
         */
        private fun onEventFailure(eventFailureResponseData: AdjustEventFailure) {
            Log.d(TAG, "Event failure callback called!")
            Log.d(TAG, "Event failure data: " + eventFailureResponseData.toString())
        }


        /**
         *Session success callback
         *
         * @param sessionSuccessResponseData AdjustSessionSuccess
         */
        private fun onSessionSuccess(sessionSuccessResponseData: AdjustSessionSuccess) {
            Log.d(TAG, "Session success callback called!")
            Log.d(TAG, "Session success data: " + sessionSuccessResponseData.toString())
        }

        /**
         *Session failure callback
         *
         * @param sessionFailureResponseData AdjustSessionFailure
         */
        private fun onSessionFailure(sessionFailureResponseData: AdjustSessionFailure) {
            Log.d(TAG, "Session failure callback called!")
            Log.d(TAG, "Session failure data: " + sessionFailureResponseData.toString())
        }

        /**
         * 接收到DeepLink数据
         *
         * @param deeplink deeplink数据
         * @return Boolean
         */
        private fun onDeeplinkReceived(deeplink: Uri): Boolean {
            Log.d(TAG, "Deferred deep link callback called!")
            Log.d(TAG, "Deep link URL: " + deeplink)
            // Returning true lets the Adjust SDK open the deferred deep link itself.
            return true
        }

    }
}
