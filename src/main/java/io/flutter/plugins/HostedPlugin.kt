/*
 * Thin protected wrappers that let subclasses build JSON results and send notifications through
 * BasePlugin helpers without calling them directly. The host property turns a missing host context
 * into an immediate failure instead of a null that surfaces later.
 */
package io.flutter.plugins

import android.view.View
import org.json.JSONObject

/**
 * BasePlugin for plugins that run inside a PluginRegisteringEngine, so a host is always there.
 */
abstract class HostedPlugin : BasePlugin() {

    /**
     * Throws a NullPointerException when the engine is not a PluginRegisteringEngine.
     */
    val host: ContainerHost
        get() = hostContext!!

    /**
     * Left open so a subclass can look views up somewhere other than the host; T is chosen at the
     * call site.
     */
    open fun <T : View> findViewById(id: Int): T? {
        return findHostView<T>(id)
    }

    protected fun buildDefaultError(): JSONObject {
        return buildError()
    }

    protected fun buildEmptySuccess(): JSONObject {
        return buildSuccess()
    }

    /**
     * Passes an empty string as the message argument and hands data through unchanged, next to the
     * caller's state.
     */
    protected fun buildErrorWithData(state: String, data: Any): JSONObject {
        return buildResult(state, "", data)
    }

    /**
     * 通过 onNotification 通知 flutter, 参数为空时发送空对象
     */
    protected fun notifyJson(notification: String, arguments: JSONObject?) {
        dispatchNotification(notification, arguments)
    }

    /**
     * json 为空串时发送空对象, 否则必须是合法的 JSON
     */
    protected fun notifyString(notification: String, json: String) {
        sendNotification(notification, json)
    }
}
