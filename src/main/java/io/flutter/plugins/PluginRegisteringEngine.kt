/*
 * A FlutterEngine subclass that carries a ContainerHost and registers the generated plugins
 * itself. The false passed to the FlutterEngine constructor turns off its automatic plugin
 * registration, so registration happens in the init block instead. NativeBridgePlugin reaches the
 * host through getHost() when it attaches to this engine.
 */
package io.flutter.plugins

import android.content.Context
import io.flutter.Log
import io.flutter.embedding.engine.FlutterEngine

/**
 * 快速注册插件
 */
class PluginRegisteringEngine(
    context: Context,
    dartVmArgs: Array<String?>?,
    private val host: ContainerHost,
) : io.flutter.embedding.engine.FlutterEngine(context, dartVmArgs, false) {

    /**
     * Runs after the FlutterEngine constructor finishes, so the engine passed as this is fully
     * built.
     */
    init {
        registerPlugins()
    }

    fun getHost(): ContainerHost {
        return host
    }

    /**
     * Registers the plugins through GeneratedPluginRegistrant, looked up by reflection.
     */
    fun registerPlugins() {
        // registerWith is static, so it is invoked with a null receiver. Any failure, including an
        // exception thrown during registration, only logs a warning and leaves the plugins
        // unregistered.
        try {
            GeneratedPluginRegistrant::class.java
                .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                .invoke(null, this)
        } catch (e: Exception) {
            Log.w(
                "BridgeFlutterEngine",
                "Tried to automatically register plugins with FlutterEngine ($this) but could not find and invoke the GeneratedPluginRegistrant."
            )
        }
    }
}
