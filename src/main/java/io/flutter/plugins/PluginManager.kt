/*
 * Keeps one engine's plugin instances and its pending callback contexts. loadPlugin creates a
 * plugin by reflection from its PluginConfig entry, initializes it and caches it by feature name.
 * invokePlugin records a CallbackContext under its id before running the plugin, so replies can
 * find it through getCallbackContext, and removeCallbackContext drops it. The three lateinit
 * bindings must be set before plugins read them. destroy tears down every cached plugin and
 * empties both maps.
 */
package io.flutter.plugins

import android.text.TextUtils
import io.flutter.FlutterLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class PluginManager {
    private val plugins: MutableMap<String, BasePlugin> = LinkedHashMap()
    private val callbackContexts: MutableMap<String, CallbackContext> = LinkedHashMap()

    lateinit var methodChannel: MethodChannel
    lateinit var activityPluginBinding: ActivityPluginBinding
    lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding

    /**
     * Every context whose method matches is removed, and only the last match in iteration order is
     * kept. That match is put back under its own id, which moves it to the end of the map. E.g. a
     * and b, both with method m, give b back, and a is gone.
     */
    private fun takeCallback(method: String): CallbackContext? {

        var found: CallbackContext? = null

        val it = callbackContexts.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (entry.value.method == method) {
                found = entry.value
                it.remove()
            }
        }

        if (found != null) {
            callbackContexts[found.id] = found
            return found
        }

        return null
    }

    fun destroy() {
        for (entry in plugins.entries) {
            entry.value.destroy()
        }
        plugins.clear()
        callbackContexts.clear()
    }

    fun invokePlugin(
        plugin: BasePlugin, method: String, arguments: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        // The plugin class is recorded on the context before it is stored and the call is
        // dispatched.
        callbackContext.pluginClass = plugin.javaClass
        // Registered before execute, so a plugin that replies synchronously still finds its entry
        // and removes it.
        callbackContexts[callbackContext.id] = callbackContext
        return plugin.execute(method, arguments, callbackContext)
    }

    /**
     * An empty id gives null. Otherwise the id is looked up directly and then, if that fails,
     * treated as a method name.
     */
    fun getCallbackContext(id: String): CallbackContext? {
        if (TextUtils.isEmpty(id)) {
            return null
        }
        // 通过id直接查找
        val callbackContext = callbackContexts[id]
        if (callbackContext == null) {
            // 未找到时把 id 当作 method 查找, 并以回调自身的 id 重新缓存
            return takeCallback(id)
        }
        return callbackContext
    }

    fun getPlugin(feature: String): BasePlugin? {
        return plugins[feature]
    }

    /**
     * 缓存plugin, 下次直接返回
     * @return maybe null
     * */
    fun loadPlugin(feature: String): BasePlugin? {
        // A cached plugin is returned without consulting PluginConfig again.
        var plugin = getPlugin(feature);
        if (plugin == null) {
            val featureEntry = PluginConfig.getPluginEntry(feature)
            if (featureEntry != null) {
                try {
                    // This serves only as the type check. A class that is not a BasePlugin
                    // subclass leaves plugin null and caches nothing, so each later call tries
                    // again.
                    var pluginClass: Class<out BasePlugin> = BasePlugin::class.java
                    if (!TextUtils.isEmpty(featureEntry.pluginClass)) {
                        val cls = Class.forName(featureEntry.pluginClass)
                        if (pluginClass.isAssignableFrom(cls)) {
                            plugin = cls.newInstance() as BasePlugin
                        }
                    }
                } catch (e: java.lang.Exception) {
                    FlutterLog.errorWithThrowable(
                        "FlutterPlugin",
                        "Error adding plugin " + featureEntry.pluginClass + ".", e
                    )
                }

                if (plugin != null) {
                    // The plugin is initialized before caching, so any plugin that getPlugin
                    // returns already has its manager set.
                    plugin.initialize(this)
                    plugins[feature] = plugin
                }
            }
        }
        return plugin;
    }

    fun removeCallbackContext(id: String): CallbackContext? {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return callbackContexts.remove(id)
    }

}
