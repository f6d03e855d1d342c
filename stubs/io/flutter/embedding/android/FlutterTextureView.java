// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

/** The texture a Flutter page would be drawn on; here it stays empty. */
public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
