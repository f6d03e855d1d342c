// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.android;

/** How a Flutter page would be drawn: on a SurfaceView or on a TextureView. */
public enum RenderMode {
    surface,
    texture
}
