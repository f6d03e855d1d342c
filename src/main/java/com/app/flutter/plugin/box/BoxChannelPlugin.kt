/*
 * Registers a method channel named "box_channel" on the engine's messenger and answers only
 * "getPlatformVersion" from Dart; any other call gets notImplemented.
 */
package com.app.flutter.plugin.box

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BoxChannelPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * PopupFlutterFragment.initialize also calls invokeMethod on this channel, so it must be set
     * by onAttachedToEngine first.
     */
    lateinit var channel: MethodChannel;

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.channel = MethodChannel(flutterPluginBinding.binaryMessenger, "box_channel")
        this.channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }
}
