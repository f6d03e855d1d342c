package app.platform;

import androidx.annotation.NonNull;

/** Provides an interface to trace calls. */
public final class TraceSection implements AutoCloseable {
  /**
   * Begins on construction and close ends it, so try-with-resources always pairs the two calls.
   */
  private TraceSection(String sectionName) {
    beginSection(sectionName);
  }

  /** Begins a new section of execution. */
  public static void beginSection(@NonNull String sectionName) {
    androidx.tracing.Trace.beginSection(truncateName(sectionName));
  }

  /** Begins a new async section of execution. */
  public static void beginAsyncSection(
      String sectionName, int cookie) {
    androidx.tracing.Trace.beginAsyncSection(truncateName(sectionName), cookie);
  }

  /** Truncates names of 124 or more characters to 124 characters plus an ellipsis. */
  private static String truncateName(@NonNull String name) {
    final int MAX_NAME_LENGTH = 124;
    // Shorter names pass unchanged; a 130 character name becomes 124 characters plus "...", 127 in
    // total.
    if (name.length() < MAX_NAME_LENGTH) {
      return name;
    }
    return name.substring(0, MAX_NAME_LENGTH) + "...";
  }

  /** Ends the current section of execution. */
  public static void endSection() throws RuntimeException {
    androidx.tracing.Trace.endSection();
  }

  /** Ends the current async section of execution. */
  public static void endAsyncSection(
      String sectionName, int cookie) {
    // Truncates exactly as beginAsyncSection does, so the same long name and cookie still match
    // their begin call.
    androidx.tracing.Trace.endAsyncSection(truncateName(sectionName), cookie);
  }

  /** Begins a new section of execution (supports try-with-resources). */
  public static TraceSection forSection(String sectionName) {
    return new TraceSection(sectionName);
  }

  @Override
  public void close() {
    endSection();
  }
}
