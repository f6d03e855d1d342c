/*
 * A Flutter page fragment with its own engine carrying the app's plugins, wrapped in the
 * flutter_container_main layout. create builds the fragment through the Flutter builder with a
 * JSON initial route, and also keeps the raw url in its arguments. The engine registers plugins
 * with this fragment as host and hands back a PluginManager. The visibility callbacks use that
 * manager to tell the Dart page when it is shown or hidden. Both tab show/hide and activity
 * resume/stop become these events.
 */
package io.flutter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draravan.m.lib.R;
import com.draravan.m.model.VisibilityEvent;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.BasePlugin;
import io.flutter.plugins.ContainerHost;
import io.flutter.plugins.NotificationPlugin;
import io.flutter.plugins.PluginManager;
import io.flutter.plugins.PluginRegisteringEngine;

import org.json.JSONObject;

/**
 * A Flutter page (home tabs /main/home|search|account, and the page of MainFlutterActivity). Its
 * engine registers the app's plugins with this fragment as their host, so UIPlugin finds the
 * loading, error and top bar views of flutter_container_main here.
 */
public class MainFlutterFragment extends FlutterFragment implements ContainerHost {
    private static final String ARG_URL = "param_url";
    /** Feature name of NotificationPlugin in res/xml/flutter.xml. */
    static final String NOTIFICATION_FEATURE = "Notification";

    @Nullable
    private PluginManager pluginManager;
    /**
     * Used to skip the visibility event of the first onResume.
     */
    private boolean firstResume = true;

    public static MainFlutterFragment newInstance(String url) {
        return newInstance(url, null);
    }

    /**
     * The initial route is the JSON of BridgeActions.buildBridgeParams(url, nativePrivateProps).
     */
    public static MainFlutterFragment newInstance(String url, @Nullable JSONObject nativePrivateProps) {
        // Ordinary pages use surface rendering; GuideFlutterFragment passes texture instead.
        return create(MainFlutterFragment.class, url, nativePrivateProps, RenderMode.surface);
    }

    protected static <T extends MainFlutterFragment> T create(
            Class<T> fragmentClass, String url, @Nullable JSONObject nativePrivateProps, RenderMode renderMode) {
        T fragment = new NewEngineFragmentBuilder(fragmentClass)
                .renderMode(renderMode)
                .initialRoute(BridgeActions.buildBridgeParams(url, nativePrivateProps).toString())
                .build();
        // The raw url is kept beside the route JSON, so getUrl can return it as the route of
        // visibility events. The builder has already set the arguments bundle.
        fragment.getArguments().putString(ARG_URL, url);
        return fragment;
    }

    @Nullable
    public String getUrl() {
        Bundle args = getArguments();
        return args != null ? args.getString(ARG_URL) : null;
    }

    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Replaces the default engine, so the app's plugins are registered with this fragment as
        // their host.
        return new PluginRegisteringEngine(context, getFlutterShellArgs().toArray(), this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View flutterView = super.onCreateView(inflater, container, savedInstanceState);
        // The Flutter view goes in at index 0, under the loading, error and top bar views.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.flutter_container_main, container, false);
        layout.addView(flutterView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @NonNull
    @Override
    public ActivityProvider getActivityProvider() {
        // Throws while the fragment is not attached to an activity.
        return this::requireActivity;
    }

    @Override
    public void setPluginManager(@NonNull PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switches done by show/hide report here, and hidden means not visible.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is the page opening, not a return to it.
        if (!firstResume && !isHidden()) {
            onVisibilityChanged(true);
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A hidden tab has already reported itself hidden through onHiddenChanged, so only the
        // visible page sends a hide when the activity stops. onResume skips hidden tabs the same
        // way.
        if (!isHidden()) {
            onVisibilityChanged(false);
        }
    }

    /**
     * Tells the Dart page through NotificationPlugin ("OnVisibilityChanged") that it was shown or
     * hidden. Nothing is sent before the page loaded that plugin.
     */
    public void onVisibilityChanged(boolean visible) {
        notifyVisibility(pluginManager, visible, getUrl());
    }

    /**
     * Shared with BoxManager, which passes its own plugin manager and route.
     */
    static void notifyVisibility(@Nullable PluginManager pluginManager, boolean visible, @Nullable String route) {
        if (pluginManager == null) {
            return;
        }
        BasePlugin plugin = pluginManager.getPlugin(NOTIFICATION_FEATURE);
        // The instanceof test also rejects a missing plugin (null).
        if (plugin instanceof NotificationPlugin) {
            ((NotificationPlugin) plugin).onVisibilityChanged(new VisibilityEvent(
                    visible ? VisibilityEvent.VISIBILITY_STATUS_SHOW : VisibilityEvent.VISIBILITY_STATUS_HIDE,
                    route));
        }
    }
}
