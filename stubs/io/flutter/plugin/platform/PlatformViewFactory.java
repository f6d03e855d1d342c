// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

/** Creates the native views of one view type; args are the creation params the Dart side sent. */
public abstract class PlatformViewFactory {
    /**
     * The codec is dropped; Flutter's factory keeps it for getCreateArgsCodec.
     */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
