/*
 * Routes one analytics event to Firebase, Facebook, Adjust, OpenInstall and the Analytics class
 * according to the "sdk" field of a JSON request. It returns an empty string on success or a
 * message describing why it stopped. trackEvent builds that JSON from a name and an action and
 * delegates to trackEventJson. trackEventJson normalises the name, converts "parameters" or
 * "paras" into a Bundle for Firebase and Facebook, and passes the raw JSONObject to OpenInstall
 * and Analytics. Reporters run in a fixed order and the first exception returns at once, so later
 * SDKs are skipped.
 */
package com.draravan.feature.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.app.common.util.AppContextHolder
import org.json.JSONObject

class EventReporter {

    companion object {

        private const val EVENT_NAME_KEY = "eventName"
        private const val ACTION_KEY = "action"

        // 点击事件行为
        const val CLICK = "click"
        // 展示事件行为
        const val SHOW = "show"


        /**
         * No sdk field is set, so the event always goes to Firebase, and also to Adjust when the
         * action is the default click.
         */
        @JvmStatic
        fun trackEvent(
            context: Context,
            eventName: String,
            action: String = CLICK
        ): String {
            return try {
                trackEventJson(
                    context,
                    JSONObject()
                        .put(EVENT_NAME_KEY, eventName)
                        .put(ACTION_KEY, action)
                )
            } catch (e: Exception) {
                e.message ?: "Exception"
            }
        }


        @JvmStatic
        fun trackEventJson(
            context: Context,
            json: JSONObject?
        ): String {
            if (json == null) {
                return "参数错误"
            }

            // 兼容多种参数key
            var name = json.optString("name")
            var eventName = json.optString(EVENT_NAME_KEY)
            val action = json.optString(ACTION_KEY)

            // Example: {"eventName":"buy","action":"show"} gives name "buy_show" and eventName
            // "buy"; {"name":"buy"} sets both to "buy". An explicit name never gets the action
            // appended. Name goes to Firebase and Facebook, eventName to Adjust, OpenInstall and
            // Analytics.
            if (name.length == 0) {
                if (eventName.length > 0) {
                    name = if (action.length == 0) eventName else "${eventName}_$action"
                }
            }
            if (name.length > 0) {
                if (eventName.length == 0) {
                    eventName = name
                }
            }

            if (TextUtils.isEmpty(name)) {
                return "事件名称不能为空"
            }

            val sdk = json.optString("sdk")
            // These are substring checks, so "firebase,adjust" selects both; an empty sdk means
            // Firebase, plus Adjust for clicks below.
            val useFirebase = sdk.isEmpty() || sdk.contains("firebase")
            val useFacebook = sdk.contains("facebook")
            val useAdjust = sdk.contains("adjust")
            val useOpenInstall = sdk.contains("openinstall")
            val useTiktok = sdk.contains("tiktok")

            // A non-empty sdk that names none of the known reporters is rejected before anything
            // is sent.
            if (!useFirebase && !useFacebook && !useAdjust && !useOpenInstall && !useTiktok)
                return "不支持的sdk"

            // "parameters" takes precedence. If neither key exists, parsing the text "null"
            // throws, so parameters becomes null and obj stays an empty JSONObject.
            val parametersObj = json.opt("parameters") ?: json.opt("paras")

            var obj = JSONObject()
            // 参数无法解析时不带参数上报
            val parameters = try {
                val bundle = Bundle()
                obj = if (parametersObj is JSONObject) {
                    parametersObj
                } else {
                    JSONObject(parametersObj.toString())
                }

                val keys = obj.keys()
                while (keys.hasNext()) {
                    val objKey = keys.next()
                    val value = obj.opt(objKey)
                    // Only these value types are copied; nested objects, arrays and JSON nulls are
                    // left out of the Bundle but remain in obj for OpenInstall and Analytics.
                    when (value) {
                        is Int -> {
                            bundle.putInt(objKey, value)
                        }
                        is Boolean -> {
                            bundle.putBoolean(objKey, value)
                        }
                        is String -> {
                            bundle.putString(objKey, value)
                        }
                        is Float -> {
                            bundle.putFloat(objKey, value)
                        }
                        is Long -> {
                            bundle.putLong(objKey, value)
                        }
                        is Double -> {
                            bundle.putDouble(objKey, value)
                        }
                    }
                }

                bundle
            } catch (e: Exception) {
                null
            }

            // 去firebase上报打点
            if (useFirebase) {
                try {
                    // Firebase receives the combined name, and the Bundle may be null when
                    // parameters could not be parsed.
                    FirebaseAnalytics.getInstance(AppContextHolder.getContext()).logEvent(name, parameters)
                } catch (e: Exception) {
                    return e.message ?: "Exception"
                }
            }

            // 去facebook上报打点
            if (useFacebook) {
                try {
                    AppEventsLogger.newLogger(context).logEvent(name, parameters)
                } catch (e: Exception) {
                    return e.message ?: "Exception"
                }

            }

            try {
                // 去adjust上报打点
                if (eventName.length > 0) {
                    if (AdjustUtils.getAdjustToken().length > 0) {
                        val reportAdjust = (useAdjust || (action == CLICK && sdk.isEmpty()))
                        if (reportAdjust) {
                            var eventToken = AdjustUtils.getEventToken(eventName)
                            if (eventToken.length > 0) {
                                Adjust.trackEvent(AdjustEvent(eventToken))
                            }
                        }
                    }
                }

                // OpenInstall acts only on names beginning with reportEffectPoint and logs its own
                // errors.
                if (useOpenInstall) {
                    OpenInstallReporter.reportEffectData(eventName, obj)
                }

                if (useTiktok) {
                    Analytics.trackEvent(eventName, obj)
                }
            } catch (e: Exception) {
                return e.message ?: "Exception"
            }

            // An empty string signals success; any non-empty return is an error message.
            return ""
        }

    }


}
