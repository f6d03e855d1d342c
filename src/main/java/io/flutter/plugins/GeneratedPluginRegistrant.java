/*
 * Registers the native bridge plugin, the box channel plugin and the native_webview platform view
 * factory on one Flutter engine.
 */
package io.flutter.plugins;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Map;

import com.app.flutter.plugin.box.BoxChannelPlugin;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.web.NativeWebViewPlatform;

/**
 * Registers the app's Flutter plugins with an engine. PluginRegisteringEngine calls it for every
 * engine it creates (pages, guide and box popups).
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // Each plugin has its own try block, so a failure adding one is logged and the next is still
    // added.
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
    // The web page a Flutter page embeds: view type "native_webview", creation params {url, channelName}.
    flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("native_webview",
        new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
          // A new factory is registered for each engine, and every view it creates gets that
          // engine's Dart executor.
          @Override
          @SuppressWarnings("unchecked")
          public PlatformView create(Context context, int viewId, Object args) {
            // StandardMessageCodec decodes the Dart creation params map as a Map, hence the
            // unchecked cast. viewId identifies the view to the platform views controller.
            return new NativeWebViewPlatform(context, flutterEngine.getDartExecutor(), viewId, (Map<String, Object>) args);
          }
        });
  }
}
