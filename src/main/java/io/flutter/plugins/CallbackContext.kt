/*
 * Carries the result of one Dart method call back through its ResultCallback. The context is
 * identified by method name and callback hash. sendResult delivers the result on the main thread
 * and removes the context from its PluginManager by that id.
 */
package io.flutter.plugins

import android.os.Looper
import io.flutter.FlutterLog
import org.json.JSONObject

class CallbackContext(
    val pluginManager: PluginManager,
    val method: String, private val callback: ResultCallback
) {
    /**
     * Two contexts with the same method and the same callback object share an id.
     */
    val id: String = method + "_" + callback.hashCode()
    var isNotified = false
        private set
    var pluginClass: Class<out BasePlugin>? = null

    val resultCallback: ResultCallback
        get() = callback

    interface ResultCallback {
        fun onResult(result: String?)
    }

    private fun deliverResult(callbackContext: CallbackContext, result: String?) {
        callbackContext.resultCallback.onResult(result)
    }

    /**
     * Delivers at most once, and later calls only log a warning. The callback always runs on the
     * main thread. The context is removed from the manager after the first send.
     */
    fun sendResult(result: String?) {

        if (isNotified) {
            FlutterLog.warn(
                "FlutterPlugin",
                "Attempted to send a second callback for ID: $id"
            )
            return
        }
        // Set before delivery, so a second call is refused even while the first delivery is still
        // posted.
        isNotified = true

        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result)
        } else {
            // Off the main thread the delivery is posted, so it may run after this method returns
            // and after the removal below.
            PluginConfig.runOnMainThread {
                deliverResult(
                    this,
                    result
                )
            }
        }

        if (isNotified) {
            pluginManager.removeCallbackContext(id)
        }
    }

    fun sendJsonResult(result: JSONObject?) {
        // A null object sends a null result.
        sendResult(result?.toString())
    }
}
