// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * An engine without a Dart VM: it holds the messenger (DartExecutor) and the plugins added to it.
 * dartVmArgs are accepted and ignored; plugins are registered only through getPlugins().add.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry pluginRegistry;
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        pluginRegistry = new PluginRegistry(this);
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches every plugin from the activity and the engine. */
    public void destroy() {
        // Only plugins are removed; Flutter's destroy also shuts down the native engine and
        // platform views.
        pluginRegistry.removeAll();
    }
}
