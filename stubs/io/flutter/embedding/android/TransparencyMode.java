// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
