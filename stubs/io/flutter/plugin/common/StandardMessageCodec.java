// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.plugin.common;

/** The codec a platform-view factory names for its creation params; here they arrive already decoded. */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
