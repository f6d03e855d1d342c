/*
 * Base class for plugins run by PluginManager, which calls initialize once after creating the
 * plugin so that pluginManager is set. Each later call goes through execute, which logs and hands
 * over to handleMethod; subclasses override it and return whether they handled the method. A reply
 * goes straight to the CallbackContext, or by id through replyToCallback, which asks the manager
 * for the context. dispatchNotification pushes unrequested events to Dart over the manager's
 * method channel. buildResult, buildError and buildSuccess shape reply payloads as JSON objects
 * with state, message and optional data.
 */
package io.flutter.plugins

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import io.flutter.FlutterLog
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

abstract class BasePlugin {
    /**
     * A host exists only when the engine from the manager's Flutter binding is a
     * PluginRegisteringEngine; any other engine gives null.
     */
    protected open val hostContext: ContainerHost?
        /**
         * @return maybe null
         */
        get() {
            val engine = pluginManager.flutterPluginBinding.flutterEngine
            if (engine is PluginRegisteringEngine) {
                return  engine.getHost()
            }
            return null
        }

    /**
     * Set by initialize. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var pluginManager: PluginManager

    /**
     * The id may also be a method name, since getCallbackContext falls back to a method lookup; if
     * no context matches, the reply is dropped without error.
     */
    protected fun replyToCallback(id: String, jsonString: String) {

        val callbackContext = pluginManager.getCallbackContext(id);
        if (callbackContext != null) {
            callbackContext.sendResult(jsonString)
        }
    }

    protected fun replyWithJson(id: String, jsonObject: JSONObject) {
        replyToCallback(id, jsonObject.toString());
    }

    fun execute(
        method: String, arguments: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        FlutterLog.verbose(
            "FlutterPlugin",
            this.javaClass.toString() + " --> execute(" + method + ", " + arguments + ", " + callbackContext
        )

        return handleMethod(method, arguments, callbackContext);
    }

    /**
     * The default of false means the method was not handled; subclasses pass unknown methods here
     * through super.
     */
    open fun handleMethod(
        method: String, arguments: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        return false
    }

    /**
     * An Activity host searches its own views, and a Fragment host searches its root view, giving
     * null while that view does not exist. A null or other host falls back to the activity bound
     * in the manager.
     */
    open fun <T : View?> findHostView(id: Int): T? {
        val host = hostContext
        if (host is Activity) {
            return host.findViewById<T>(id)
        } else if (host is Fragment) {
            val fragmentView = host?.view
            if (fragmentView != null) {
                return fragmentView.findViewById<T>(id)
            }
            return null
        }
        return pluginManager.activityPluginBinding.activity.findViewById<T>(id)
    }

    /**
     * This must run before anything reads pluginManager; PluginManager.loadPlugin calls it right
     * after creating the instance.
     */
    open fun initialize(manager: PluginManager) {
        this.pluginManager = manager
        FlutterLog.verbose(
            "FlutterPlugin",
            this.javaClass.toString() + " --> initialize(" + manager + ")"
        )
    }

    protected fun sendNotification(notification: String, args: String, replyCallback: MethodChannel.Result? = null) {
        // An empty args string becomes null, which sends an empty object; any other string must be
        // JSON object text, or the JSONObject constructor throws JSONException.
        dispatchNotification(notification, if (args.isEmpty()) null else JSONObject(args), replyCallback)
    }

    /**
     * 通过 methodChannel 向 flutter 发送 onNotification 通知
     *
     * @param notification 通知类型
     * @param arguments    通知内容, 为空时发送空对象
     * @param replyCallback flutter 返回结果的回调
     */
    protected fun dispatchNotification(notification: String, arguments: JSONObject?, replyCallback: MethodChannel.Result? = null) {
        // The channel receives a string, e.g. {"notification":"x","arguments":{}} when no
        // arguments are given.
        val notifyRaw = JSONObject()
        notifyRaw.put("notification", notification)
        if (arguments != null) {
            notifyRaw.put("arguments", arguments)
        } else {
            notifyRaw.put("arguments", JSONObject())
        }
        pluginManager.methodChannel.invokeMethod("onNotification", notifyRaw.toString(), replyCallback)
    }

    open fun destroy() {
        // nothing;
    }

    /**
     * The data key is left out when data is null, so buildSuccess() yields
     * {"state":"0","message":""}.
     */
    protected fun buildResult(state: String, message: String, data: Any? = null): JSONObject {
        val result = JSONObject()
            .put("state", state)
            .put("message", message)
        if (data != null) {
            result.put("data", data)
        }
        return result
    }

    /**
     * By default, state "101" carries a message saying the passed parameters are wrong.
     */
    protected fun buildError(state: String = "101", message: String = "传入的参数有误"): JSONObject {
        return buildResult(state, message)
    }

    protected fun buildSuccess(data: Any? = null): JSONObject {
        return buildResult("0", "", data)
    }
}
