/*
 * Handles registerRemoteNotification by comparing the system notification setting with the
 * requested allowance. It opens the notification settings screen when notifications are off or
 * when the two disagree, and it never sends a result for this method.
 */
package io.flutter.plugins

import com.app.common.util.NotificationUtil
import org.json.JSONObject

class RemoteNotificationPlugin : HostedPlugin() {
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if ("registerRemoteNotification" == method) {
            val hasLocal = NotificationUtil.isNotificationEnabled()
            // A null payload or an absent key both count as allowance true.
            val allowance = obj?.optBoolean("allowance", true) ?: true

            // open the system notification settings when notifications are off or differ from the requested allowance
            if (!hasLocal || hasLocal != allowance) {
                val activity = host.getActivityProvider().getActivity()
                activity.startActivity(NotificationUtil.getSettingsIntent(activity))
            }
            return true
        }

        return super.handleMethod(method, obj, callbackContext)
    }
}
