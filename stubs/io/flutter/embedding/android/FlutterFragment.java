// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

/**
 * A fragment hosting a Flutter page. On attach it takes the engine from provideFlutterEngine, or
 * creates its own, and attaches the engine's plugins to the activity. Its view is an empty
 * FrameLayout (holding a FlutterTextureView in texture mode). On start it sends the initial route
 * on "flutter/navigation" and, once its view is shown, reports onFlutterUiDisplayed. An engine it
 * created itself is destroyed on detach.
 */
public class FlutterFragment extends Fragment {
    private static final String ARG_INITIAL_ROUTE = "route";
    private static final String ARG_RENDER_MODE = "render";
    private static final String ARG_TRANSPARENCY_MODE = "transparency";

    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;
    private boolean uiDisplayed;

    public FlutterFragment() {
        setArguments(new Bundle());
    }

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private String initialRoute = "/";
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> subclass) {
            fragmentClass = subclass;
        }

        public NewEngineFragmentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public NewEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public NewEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        /** There is no back-press handling here to switch on or off. */
        public NewEngineFragmentBuilder shouldAutomaticallyHandleOnBackPressed(boolean handle) {
            // The argument is ignored; the Flutter embedding registers a back-press callback when
            // this is true.
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_INITIAL_ROUTE, initialRoute);
                args.putString(ARG_RENDER_MODE, renderMode.name());
                args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                // Fails with IllegalStateException; the embedding throws a plain RuntimeException
                // for a subclass it cannot instantiate.
                throw new IllegalStateException(fragmentClass.getName() + " needs a public no-argument constructor", e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (flutterEngine == null) {
            flutterEngine = provideFlutterEngine(context);
            isFlutterEngineFromHost = flutterEngine != null;
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(context, getFlutterShellArgs().toArray(), false);
            }
        }
        flutterEngine.getPlugins().attachToActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns a FrameLayout that draws nothing (in surface mode it has no child at all),
        // whereas the embedding returns a FlutterView showing the engine's frames.
        FrameLayout flutterView = new FrameLayout(getContext());
        if (getRenderMode() == RenderMode.texture) {
            FlutterTextureView textureView = new FlutterTextureView(getContext());
            textureView.setOpaque(getTransparencyMode() == TransparencyMode.opaque);
            onFlutterTextureViewCreated(textureView);
            flutterView.addView(textureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return flutterView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        if (!dartExecutor.isExecutingDart()) {
            dartExecutor.send("flutter/navigation", new MethodCall("setInitialRoute", getInitialRoute()), null);
            dartExecutor.executeDartEntrypoint();
        }
        View view = getView();
        if (!uiDisplayed && view != null) {
            uiDisplayed = true;
            // runs once the view is attached to the window, like a first frame
            view.post(() -> {
                if (getView() == view) {
                    // Called without any frame having been drawn; in the embedding this follows
                    // the engine's first rendered frame.
                    onFlutterUiDisplayed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiDisplayed = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
            if (!isFlutterEngineFromHost) {
                flutterEngine.destroy();
                flutterEngine = null;
            }
        }
    }

    /** The engine to use instead of a new one; null lets this fragment create its own. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void onFlutterTextureViewCreated(FlutterTextureView flutterTextureView) {
    }

    public void onFlutterUiDisplayed() {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public String getInitialRoute() {
        return getArguments().getString(ARG_INITIAL_ROUTE);
    }

    public FlutterShellArgs getFlutterShellArgs() {
        // Always empty here; the embedding builds the shell arguments from the fragment's
        // arguments.
        return new FlutterShellArgs(new String[0]);
    }

    private RenderMode getRenderMode() {
        return RenderMode.valueOf(getArguments().getString(ARG_RENDER_MODE, RenderMode.surface.name()));
    }

    private TransparencyMode getTransparencyMode() {
        return TransparencyMode.valueOf(
                getArguments().getString(ARG_TRANSPARENCY_MODE, TransparencyMode.transparent.name()));
    }
}
