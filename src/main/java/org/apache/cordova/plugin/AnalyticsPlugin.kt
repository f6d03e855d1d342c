/*
 * Handles the "analytics_logEvent" action by passing the first argument object to EventReporter.
 * An empty returned message becomes a success response, and any other message becomes an error
 * response carrying that message. Every other action is passed to BasePlugin.
 */
package org.apache.cordova.plugin

import android.text.TextUtils
import com.draravan.feature.analytics.EventReporter
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse

class AnalyticsPlugin : BasePlugin() {
    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        var response: PluginResponse<*>

        return if (TextUtils.equals(action, "analytics_logEvent")) {
            val params = args.optJSONObject(0)
            val msg = EventReporter.trackEventJson(cordova.activity, params)
            if (TextUtils.isEmpty(msg)) {
                response = PluginResponse.success()
            } else {
                response = PluginResponse.error(msg, null)
            }
            // Both outcomes go through callbackContext.success, so the web side must read the
            // response body to tell success from error.
            callbackContext.success(response.toString())
            true
        }else {
            super.execute(action, args, callbackContext)
        }
    }
}
