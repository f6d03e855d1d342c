// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.plugin.common;

/**
 * The link between native channels and the Dart side. In this stand-in messages travel as
 * MethodCall objects (no codec, no bytes).
 */
public interface BinaryMessenger {
    /** Native to Dart: sends a call on a channel; callback (may be null) receives Dart's reply. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** Registers the handler that receives calls from Dart on a channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
