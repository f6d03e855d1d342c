/*
 * Wraps another FlutterPlugin so it can be registered with a FlutterEngine under this class,
 * forwarding each attach and detach callback unchanged to the wrapped plugin. Registration adds at
 * most one wrapper per engine and logs any failure instead of throwing it.
 */
package io.flutter.web

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.Log

/**
 * FlutterWebPlugin 将 FlutterPlugin 的生命周期回调转发给代理插件
 * 继承自FlutterPlugin
 */
class FlutterWebPlugin(proxyPlugin: FlutterPlugin) : FlutterPlugin {
    
    companion object {
        /**
         * 注册FlutterWebPlugin到FlutterEngine
         */
        @JvmStatic
        fun register(flutterEngine: FlutterEngine, proxyPlugin: FlutterPlugin) {
            try {
                // The check is keyed on this wrapper class, not on the wrapped plugin, so a later
                // call with a different proxy plugin is ignored while a wrapper is already
                // registered.
                if (!flutterEngine.plugins.has(FlutterWebPlugin::class.java)) {
                    flutterEngine.plugins.add(FlutterWebPlugin(proxyPlugin))
                }
            } catch (e: Exception) {
                Log.d("GeneratedPluginRegistrant", "Error registering plugin: io.flutter.web.FlutterWebPlugin", e)
            }
        }
    }

    /**
     * the original FlutterPlugin implementation
     */
    private val delegate = proxyPlugin

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.delegate.onAttachedToEngine(binding)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.delegate.onDetachedFromEngine(binding)
    }
}
