// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.plugin.platform;

import android.view.View;

/** A native view embedded in a Flutter page. */
public interface PlatformView {
    View getView();

    void dispose();
}
