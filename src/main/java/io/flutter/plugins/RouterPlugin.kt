/*
 * Handles openURL by passing the url field and the host activity to AppLinkRouter, then replying
 * with code 0 at once, without waiting for the navigation's outcome. A null payload gets an error
 * result.
 */
package io.flutter.plugins

import com.draravan.mobile.util.AppLinkRouter
import org.json.JSONObject

class RouterPlugin : HostedPlugin() {
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if (obj == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }

        if ("openURL" == method) {
            val url = obj.optString("url")
            AppLinkRouter.openLink(host.getActivityProvider().getActivity(), url)
            callbackContext.sendJsonResult(buildResult("0", ""))
            return true
        }

        return super.handleMethod(method, obj, callbackContext)
    }
}
