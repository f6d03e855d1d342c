/*
 * Compile-time flags fixed for a release build, with tracing, debug and profile modes off.
 */
package io.flutter;

public final class FeatureFlags {
  public static final boolean traceEnabled = false;
  public static final boolean debugMode =
      false;
  public static final boolean profileMode =
      false;
  public static final boolean releaseMode =
      true;

  private FeatureFlags() {}
}
