/*
 * Static logging facade over android.util.Log in which only the error, warning and wtf methods
 * reach the system log. The verbose, debug and info methods, with or without an error, and the
 * generic log method have empty bodies, so their messages are dropped. The level fields copy the
 * matching Log priority constants when the class loads. setMinLogLevel only stores its argument,
 * and no method here reads it.
 */
package io.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FlutterLog {
  private static int minLogLevel;
  public static int assertLevel;
  public static int debugLevel;
  public static int errorLevel;
  public static int infoLevel;
  public static int verboseLevel;
  public static int warnLevel;

  static {
    minLogLevel = Log.DEBUG;
    assertLevel = Log.ASSERT;
    debugLevel = Log.DEBUG;
    errorLevel = Log.ERROR;
    infoLevel = Log.INFO;
    verboseLevel = Log.VERBOSE;
    warnLevel = Log.WARN;
  }

  /**
   * Empty body, so nothing is written.
   */
  public static void verbose(@NonNull String tag, @NonNull String message) {}

  public static void verboseWithError(
      @NonNull String tag, @NonNull String msg, @NonNull Throwable err) {}

  public static void error(@NonNull String tag, @NonNull String message) {
    Log.e(tag, message);
  }

  public static void errorWithThrowable(
      @NonNull String tag, @NonNull String message, @NonNull Throwable e) {
    Log.e(tag, message, e);
  }

  @NonNull
  public static String stackTraceToString(@Nullable Throwable e) {
    return Log.getStackTraceString(e);
  }

  public static void debug(@NonNull String tag, @NonNull String message) {}

  public static void debugWithError(
      @NonNull String tag, @NonNull String message, @NonNull Throwable err) {}

  /**
   * The priority is ignored and nothing reaches Log.
   */
  public static void log(@NonNull int priority, @NonNull String tag, @NonNull String message) {}

  public static void setMinLogLevel(int level) {
    minLogLevel = level;
  }

  public static void info(@NonNull String tag, @NonNull String message) {}

  public static void infoWithError(
      @NonNull String tag, @NonNull String message, @NonNull Throwable err) {}

  public static void warn(@NonNull String tag, @NonNull String message) {
    Log.w(tag, message);
  }

  public static void warnWithError(
      @NonNull String tag, @NonNull String message, @NonNull Throwable err) {
    Log.w(tag, message, err);
  }

  public static void wtf(@NonNull String tag, @NonNull String message) {
    Log.wtf(tag, message);
  }

  public static void wtfWithError(
      @NonNull String tag, @NonNull String message, @NonNull Throwable error) {
    Log.wtf(tag, message, error);
  }
}
