// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The engine's messenger. There is no Dart isolate: whoever plays the Dart side delivers calls
 * with dispatchFromDart and reads what native code sent towards Dart in getSentMessages.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Message> sentMessages = new ArrayList<>();
    private boolean isExecutingDart;

    /** One call sent towards Dart; no reply ever comes back from the absent Dart side. */
    public static class Message {
        public final String channel;
        public final MethodCall call;

        Message(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call.method + " " + call.arguments;
        }
    }

    @Override
    public synchronized void send(String channel, MethodCall call, MethodChannel.Result callback) {
        // The callback is ignored here, unlike Flutter's messenger, which hands it Dart's reply.
        sentMessages.add(new Message(channel, call));
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Delivers a call from Dart to the handler registered for channel. Without a handler the reply
     * is notImplemented and false is returned. A handler that throws replies with an error.
     */
    public boolean dispatchFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
            return false;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
        }
        return true;
    }

    /** Everything sent towards Dart so far, oldest first. */
    public synchronized List<Message> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public boolean isExecutingDart() {
        return isExecutingDart;
    }

    /** Marks the (absent) Dart entrypoint as started; the host sends the initial route first. */
    public void executeDartEntrypoint() {
        // Flutter's takes an entrypoint and logs a warning when already running; here nothing runs
        // and a repeat call just keeps the flag true.
        isExecutingDart = true;
    }
}
