/*
 * Forwards effect-point events to the OpenInstall SDK. reportEffectData filters by event name and
 * payload size and extracts pointId, pointValue and an optional extraMap. sendEffectPoint then
 * calls OpenInstall.reportEffectPoint with or without the extra map. Errors are logged through
 * AppEnvUtils.logError rather than thrown, so callers such as EventReporter see no failure.
 */
package com.draravan.feature.analytics

import com.fm.openinstall.OpenInstall
import com.draravan.mobile.util.AppEnvUtils
import org.json.JSONObject

class OpenInstallReporter {

    companion object {

        /**
         * Every value is stringified, so nested objects become their JSON text; any exception
         * yields null, which the caller then sends without an extra map.
         */
        fun toStringMap(jsonObject: JSONObject): Map<String, String>? {
            return try {
                val map: HashMap<String, String> = HashMap(jsonObject.length())
                for (key in jsonObject.keys()) {
                    val value = jsonObject.get(key)
                    map[key] = value.toString()
                }
                map.toMap()
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun reportEffectData(
            eventName: String?,
            dataObj: JSONObject
        ) {
            if (eventName?.startsWith("reportEffectPoint") == true) {
                // More than one key is required: pointId alone is ignored, while pointId plus
                // pointValue is sent. A missing pointValue becomes 0 through optLong, and a
                // missing pointId becomes an empty string.
                if (dataObj.length() > 1) {
                    try {
                        val pointId = dataObj.optString("pointId");
                        val pointValue = dataObj.optLong("pointValue");
                        val extraMap = dataObj.optJSONObject("extraMap");
                        if (extraMap != null) {
                            sendEffectPoint(pointId, pointValue, toStringMap(extraMap));
                        } else {
                            sendEffectPoint(pointId, pointValue, null);
                        }
                    } catch (e: Exception) {
                        AppEnvUtils.logError(
                            "Cordova implement opBusinessReportEffect plugin logEventHandle error: ",
                            e
                        );
                    }
                }
            }
        }

        @JvmStatic
        fun sendEffectPoint(pointId: String?, pointValue: Long, extraMap: Map<String, String>?) {
            try {
                if (extraMap == null) {
                    // When called from reportEffectData, pointId is never null because optString
                    // returns an empty string for a missing key. A direct caller passing null gets
                    // an exception, which is logged below.
                    OpenInstall.reportEffectPoint(pointId!!, pointValue);
                } else {
                    OpenInstall.reportEffectPoint(pointId!!, pointValue, extraMap);
                }
            } catch (error: Exception) {
                AppEnvUtils.logError(
                    "Cordova implement opBusinessReportEffect plugin  reportEffectPoint error: ",
                    error
                );
            }
        }

    }

}
