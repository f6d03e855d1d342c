/*
 * A process-wide singleton that shows Flutter box popups and acts as host of the box engine.
 * launchBox records the activity and passes the payload to PopupFlutterHandler. The handler queues
 * it until onFragmentReady flushes it to the ready fragment, and dismissals drop the current
 * payload. The engine this host creates registers its plugins with the manager. The manager then
 * receives the PluginManager and uses it to report box visibility to Dart.
 */
package io.flutter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.app.flutter.plugin.box.PopupCallback;
import com.app.flutter.plugin.box.PopupFlutterFragment;
import com.app.flutter.plugin.box.PopupFlutterHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.plugins.ContainerHost;
import io.flutter.plugins.PluginManager;
import io.flutter.plugins.PluginRegisteringEngine;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Shows Flutter "box" popups (age selection, sidebar, home coupon) over the current page, one
 * transparent PopupFlutterFragment per activity, in the activity's popupFlutterLayout. The box
 * engine's plugins use this manager as their host.
 */
public final class BoxManager implements PopupCallback, ContainerHost {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BoxManager instance;

    private final PopupFlutterHandler handler = new PopupFlutterHandler();
    /**
     * Held weakly so the singleton does not keep a finished activity alive. It starts empty, so
     * the provider returns null before the first launchBox.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    @Nullable
    private PluginManager pluginManager;

    private BoxManager() {
    }

    public static BoxManager getInstance() {
        if (instance == null) {
            synchronized (BoxManager.class) {
                if (instance == null) {
                    instance = new BoxManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues data for the box of activity and shows it; the payload reaches Dart ("init" on
     * box_channel) once the box page is ready. false for a null payload or one already queued.
     */
    public boolean launchBox(FragmentActivity activity, JSONObject data) {
        activityRef = new WeakReference<>(activity);
        return handler.show(activity, data, this);
    }

    /**
     * Drops the current payload; the box is hidden once none is left.
     */
    public void dismissBoxMode() {
        handler.dismissCurrent();
    }

    /**
     * The box content was acted on (e.g. the home coupon was taken or closed), so it is done.
     */
    public void notifyChanged() {
        dismissBoxMode();
    }

    @Override
    public void onFragmentReady(@NonNull PopupFlutterFragment fragment) {
        // Payloads that launchBox queued before the fragment was ready are handed over here.
        handler.flushPending(fragment);
    }

    @Override
    public void notifyVisibility(boolean visible, @Nullable Boolean hidden, @NonNull JSONObject properties) {
        // A null hidden counts as not hidden. The route is the properties' universal link value,
        // or an empty string when it is absent (optString).
        MainFlutterFragment.notifyVisibility(pluginManager, visible && !Boolean.TRUE.equals(hidden),
                properties.optString(BridgeActions.universalLinkKey));
    }

    @Nullable
    @Override
    public FlutterEngine createEngine(@NonNull Context context, @NonNull FlutterShellArgs args) {
        // Each box engine registers the plugins with this manager as host, which is how
        // setPluginManager gets called.
        return new PluginRegisteringEngine(context, args.toArray(), this);
    }

    @NonNull
    @Override
    public Object buildInitialRoute(@NonNull String route) {
        // The box route carries no native private props.
        return BridgeActions.buildBridgeParams(route, null);
    }

    @NonNull
    @Override
    public ActivityProvider getActivityProvider() {
        // The activity of the last launchBox.
        return () -> activityRef.get();
    }

    @Override
    public void setPluginManager(@NonNull PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }
}
