/*
 * Named Android API level constants from 21 through 36, so version checks can compare against
 * readable names.
 */
package io.flutter;

import androidx.annotation.VisibleForTesting;

public class Versions {
  /**
   * Each value is the Build.VERSION.SDK_INT level of the named release.
   */
  public static class SdkVersion {
    public static final int lollipop = 21;
    public static final int lollipopMr1 = 22;
    public static final int marshmallow = 23;
    public static final int nougat = 24;
    public static final int nougatMr1 = 25;
    public static final int oreo = 26;
    public static final int oreoMr1 = 27;
    public static final int pie = 28;
    public static final int android10 = 29;
    public static final int android11 = 30;
    public static final int android12 = 31;
    public static final int android12L = 32;
    public static final int android13 = 33;
    public static final int android14 = 34;
    public static final int android15 = 35;
    public static final int android16 = 36;

    /**
     * Same value as nougat, kept separately and marked visible for tests.
     */
    @VisibleForTesting public static final int nougatForTesting = 24;
  }
}
