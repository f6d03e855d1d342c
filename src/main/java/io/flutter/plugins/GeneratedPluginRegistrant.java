package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.app.flutter.plugin.box.BoxChannelPlugin;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine. PluginRegisteringEngine calls it for every
 * engine it creates (pages, guide and box popups).
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new NativeBridgePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin native_bridge, io.flutter.plugins.NativeBridgePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new BoxChannelPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin box_channel, com.app.flutter.plugin.box.BoxChannelPlugin", e);
    }
  }
}
