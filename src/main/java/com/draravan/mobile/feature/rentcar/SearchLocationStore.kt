/*
 * Saves and loads a single JSON object under the preference key "SearchLocation" through
 * PrefsUtils. The companion also holds the "pickup" and "dropoff" constants, and each instance
 * carries a name and a location object.
 */
package com.draravan.mobile.feature.rentcar

import com.app.common.util.PrefsUtils
import org.json.JSONObject

class SearchLocationStore {
    var name: String? = null
    var location: JSONObject? = null
    companion object {
        const val PICKUP = "pickup";
        const val DROPOFF = "dropoff";

        @JvmStatic
        fun getSearchLocation(): JSONObject {
            // If the stored text is missing, empty or cannot be parsed, a new empty JSONObject is
            // returned, so callers never get null.
            val s = PrefsUtils.getString("SearchLocation", null);
            if (s.isNullOrEmpty()) {
                return JSONObject();
            }
            try {
                return JSONObject(s);
            } catch (e: java.lang.Exception) {
                return JSONObject();
            }
        }

        @JvmStatic
        fun setSearchLocation(location: JSONObject) {
            PrefsUtils.putString("SearchLocation", location.toString());
        }
    }
}
