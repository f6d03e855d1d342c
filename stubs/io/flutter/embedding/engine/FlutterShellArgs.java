// Stand-in for the Flutter embedding (the engine cannot run here; nothing is rendered).
package io.flutter.embedding.engine;

/** Engine start-up flags; only carried, never applied. */
public class FlutterShellArgs {
    private final String[] args;

    public FlutterShellArgs(String[] args) {
        this.args = args;
    }

    public String[] toArray() {
        return args.clone();
    }
}
