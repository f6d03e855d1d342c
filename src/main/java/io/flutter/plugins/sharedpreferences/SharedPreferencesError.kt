package io.flutter.plugins.sharedpreferences

/** Error carrying a code, an optional message and optional details. */
class SharedPreferencesError(
  /** The error code. */
  val code: String,
  /** The error message. */
  override val message: String? = null,
  /** The error details. */
  val details: Any? = null
) : Throwable()
