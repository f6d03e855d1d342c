/*
 * Handles "pop" by sending a back press to the current activity, with no reply on the callback;
 * other methods go to HostedPlugin.
 */
package io.flutter.plugins

import org.json.JSONObject

class NavigatorPlugin : HostedPlugin() {
    override fun handleMethod(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        when (method) {
            "pop" -> {
                pluginManager.activityPluginBinding.activity.onBackPressed()
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }
}
