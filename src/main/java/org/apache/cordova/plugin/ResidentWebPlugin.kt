/*
 * Forwards the three resident web activity actions to ResidentBrowserHelper. It parses the first
 * argument as a ResidentBrowserRequest and stamps the action name into its actionType. Each call
 * is answered with an immediate success response, whatever the action.
 */
package org.apache.cordova.plugin

import com.app.common.util.JsonUtil
import com.draravan.m.feature.browser.resident.ResidentBrowserHelper
import com.draravan.m.feature.browser.resident.ResidentBrowserRequest
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse

class ResidentWebPlugin : BasePlugin() {

    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        // If parsing returns null, an empty request is used instead, so the helper always receives
        // a non-null request.
        var request: ResidentBrowserRequest? = JsonUtil.fromJson(args.optString(0), ResidentBrowserRequest::class.java)
        if (request == null) {
            request = ResidentBrowserRequest()
        }
        // An unrecognised action skips the helper but still falls through to the success reply
        // below.
        when(action) {
            "showWebActivity" -> {
                request.actionType = "showWebActivity"
                ResidentBrowserHelper.handle(request)
            }
            "webActivityPageFinished" -> {
                request.actionType = "webActivityPageFinished"
                ResidentBrowserHelper.handle(request)
            }
            "hideWebActivity" -> {
                request.actionType = "hideWebActivity"
                ResidentBrowserHelper.handle(request)
            }
        }
        // The reply goes through success(action, ...) rather than callbackContext, once handle has
        // returned.
        success(action, PluginResponse.success().toString())
        return true
    }

}
