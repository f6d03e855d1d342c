// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/** There are no Flutter assets or native libraries to load. */
public class FlutterLoader {
    /**
     * Arguments are ignored; Flutter's loader keeps them.
     */
    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executorService) {
    }
}
