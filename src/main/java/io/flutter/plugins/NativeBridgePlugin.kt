/*
 * Routes Flutter method calls from a single channel to native plugins held by a PluginManager.
 * onAttachedToEngine gives the manager the engine binding and the channel. When the engine is a
 * PluginRegisteringEngine, it also hands the manager to that engine's host. onAttachedToActivity
 * then supplies the activity binding and loads the plugin configuration. Each "callNativePlugin"
 * call is checked, matched to a plugin by its "class" argument, and run with a CallbackContext
 * whose ResultForwarder sends the plugin's string reply back to Dart. Failures go back as
 * successful replies that carry a JSON state code, not as channel errors.
 */
package io.flutter.plugins

import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class NativeBridgePlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware {

    /**
     * Assigned in onAttachedToEngine, so it must not be read before the engine attaches.
     */
    private lateinit var channel: MethodChannel

    private val pluginManager = PluginManager()

    private var activityBinding: ActivityPluginBinding? = null

    /** Plugin registration.  */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginManager.flutterPluginBinding = binding
        channel = MethodChannel(
            binding.binaryMessenger,
            "zzc.flutter.bridge"
        )
        channel.setMethodCallHandler(this)
        pluginManager.methodChannel = channel
        val flutterEngine = binding.flutterEngine
        // Only a PluginRegisteringEngine exposes a host, so with any other engine the manager is
        // never handed to a host.
        if (flutterEngine is PluginRegisteringEngine) {
            flutterEngine.getHost().setPluginManager(pluginManager)
        }
        Log.d(
            TAG,
            "onAttachedToEngine --> channel：" + "zzc.flutter.bridge",
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        Log.d(
            TAG,
            "onMethodCall --> method：" + call.method + ", arguments：" + call.arguments,
        )
        if ("callNativePlugin" == call.method) {
            // A call with no arguments at all gets code 101 before any argument is looked up.
            if (call.arguments == null) {
                result.success(buildResult("101", "传入的参数有误"))
                return
            }
            /**
             * 通知响应的插件处理指令
             */
            val feature = call.argument<Any>("class")
            val method = call.argument<Any>("method")
            // Both values must be present and be Strings. For example, {"class": 5, "method":
            // "open"} fails here with code 101.
            if (feature == null || feature !is String || method == null || method !is String) {
                result.success(buildResult("101", "传入的参数有误"))
                return
            }
            // A null from loadPlugin means no plugin is known under that name, which is reported
            // as code 102.
            val plugin = pluginManager.loadPlugin(feature)
            if (plugin == null) {
                result.success(buildResult("102", "插件不存在"))
                return
            }
            val arguments = call.argument<Any>("args")
            val callbackContext = CallbackContext(
                pluginManager,
                method,
                ResultForwarder(result),
            )
            // args stays null when "args" is absent, has some other type, or fails to parse; the
            // plugin is still invoked with null.
            var args: JSONObject? = null
            try {
                if (arguments is JSONObject) {
                    args = arguments
                } else if (arguments is Map<*, *>) {
                    // A Map is converted through the JSONObject constructor, and a String is
                    // parsed as JSON object text.
                    args = JSONObject(arguments)
                } else if (arguments is String) {
                    args = JSONObject(arguments)
                }
            } catch (ignore: Exception) {
            }
            // A false result means the plugin did not handle the method. The code 103 reply then
            // goes through the same callbackContext, so it still reaches Dart through
            // ResultForwarder.
            val handled = pluginManager.invokePlugin(plugin, method, args, callbackContext)
            if (!handled) {
                // 插件未处理此方法，通知flutter调用失败
                callbackContext.sendResult(buildResult("103", "插件不存在此方法"))
            }
        } else {
            // Any method name other than "callNativePlugin" is answered as not implemented.
            result.notImplemented()
        }
    }

    /**
     * Adapts the plugin-side ResultCallback to the channel's Result. Each onResult passes the
     * string, which may be null, to success.
     */
    class ResultForwarder(private val result: MethodChannel.Result) :
        CallbackContext.ResultCallback {
        override fun onResult(dataString: String?) {
            result.success(dataString)
            Log.d(TAG, "onResponse --> " + dataString)
        }
    }

    /**
     * Loads the plugin configuration with the attached activity, after the manager has received
     * the activity binding.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        pluginManager.activityPluginBinding = binding
        PluginConfig.loadPlugins(binding.activity)
        Log.d(TAG, "onAttachedToActivity --> activity：" + binding.activity)
    }

    /**
     * A full detach destroys the plugin manager. A config-change detach only clears the binding, so
     * plugins survive rotation.
     */
    override fun onDetachedFromActivity() {
        pluginManager.destroy()
        activityBinding = null
    }

    /**
     * Restores the binding after a configuration change without reloading the configuration or
     * rebuilding the manager.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
        pluginManager.activityPluginBinding = binding
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding = null
    }

    /**
     * Builds the JSON error reply. For example, ("102", message) gives
     * {"state":"102","message":...} as a string, and that string is also logged.
     */
    private fun buildResult(state: String, message: String): String {
        return JSONObject()
            .put("state", state)
            .put("message", message)
            .toString().also {
                Log.d(TAG, "buildResult --> $it")
            }
    }
}

const val TAG = "FlutterPlugin"
