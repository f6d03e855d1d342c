// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** The view factories of one engine by view type; whoever plays the Dart side creates views with getFactory. */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False, keeping the first, when the view type already has a factory. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
