package app.platform;

import androidx.annotation.Nullable;

/** Defensive preconditions. */
public final class Preconditions {
  /**
   * Holds static checks only, so it cannot be instantiated.
   */
  private Preconditions() {}

  /** Throws a NPE if the reference is null. */
  public static <T> T checkNotNull(T reference) {
    // Returns the reference so a check can sit inside an assignment.
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /** Throws a ISE if the condition is not met. */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  /** Throws a ISE with a message if the condition is not met. */
  public static void checkStateWithMessage(
      boolean expression, @Nullable Object errorMessage) {
    // String.valueOf turns a null message into the text "null" instead of throwing.
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }
}
