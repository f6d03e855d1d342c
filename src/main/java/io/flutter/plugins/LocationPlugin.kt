/*
 * Answers "requestLocation" by starting a single-location LocationService bound to the current
 * activity and replying through its callback. Success sends the coordinates as strings; failure
 * sends an error built from a numeric code. The class is open and its failure reporter is
 * protected, so subclasses can reuse the same toast-and-error reply.
 */
package io.flutter.plugins

import android.location.Location
import com.draravan.m.feature.location.LocationResultData
import com.draravan.m.feature.location.LocationService
import com.draravan.m.lib.R
import com.app.common.util.ToastUtil
import org.json.JSONObject

open class LocationPlugin : HostedPlugin() {
    override fun handleMethod(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        when (method) {
            "requestLocation" -> {
                requestLocation(callbackContext)
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }

    /**
     * Shows a toast that joins two string resources, then maps the code to a message sent under
     * error "401". For example, code 1 gives "No Permission", and any code outside 0 to 6 gives
     * "Map Error".
     */
    protected fun reportLocationFailure(code: Int, callbackContext: CallbackContext) {
        val activity = pluginManager.activityPluginBinding.activity
        ToastUtil.show(
            "${activity.getString(R.string.location_failure)}, ${activity.getString(R.string.location_tip)}")

        val msg = when (code) {
            0 -> "No Init"
            1 -> "No Permission"
            2 -> "No Provider"
            3 -> "Time Out"
            4 -> "Result Null"
            5 -> "Canceled"
            6 -> "TRANS LATLNG ERROR"
            else -> "Map Error"
        }
        callbackContext.sendJsonResult(buildError("401", msg))
    }

    private fun requestLocation(callbackContext: CallbackContext) {
        LocationService.Builder()
            .setActivity(pluginManager.activityPluginBinding.activity)
            .setSingleLocation(true)
            .setCallback(object : LocationService.LocationCallback {
                override fun onSuccess(location: Location, data: LocationResultData?) {
                    // A success callback with no result data is reported as code 4, so Flutter
                    // receives "Result Null".
                    if (data == null) {
                        onFail(4)
                        return
                    }

                    // Both coordinates pass through toString, so Flutter receives strings rather
                    // than JSON numbers.
                    callbackContext.sendJsonResult(
                        buildSuccess(
                            JSONObject()
                                .put("lat", data.lat.toString())
                                .put("lng", data.lng.toString())
                        )
                    )
                }

                override fun onFail(code: Int) {
                    reportLocationFailure(code, callbackContext)
                }
            })
            .build()
            .start()
    }
}
