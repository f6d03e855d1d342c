/*
 * Forwards "addAnalyticsEvent" to EventReporter with the raw JSON params and the current activity,
 * and answers the callback; any other method falls through to HostedPlugin.
 */
package io.flutter.plugins

import com.draravan.feature.analytics.EventReporter
import org.json.JSONObject

class AnalyticsPlugin : HostedPlugin() {
    override fun handleMethod(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        when (method) {
            "addAnalyticsEvent" -> {
                val result = EventReporter.trackEventJson(pluginManager.activityPluginBinding.activity, params)
                // An empty string from trackEventJson means success; any other text is returned as
                // the data of error "101".
                if (result.isEmpty()) {
                    callbackContext.sendJsonResult(buildEmptySuccess())
                } else {
                    callbackContext.sendJsonResult(buildErrorWithData("101", result))
                }
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }
}
