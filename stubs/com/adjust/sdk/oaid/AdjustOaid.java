// Stand-in for the Adjust OAID plugin (com.adjust.sdk.oaid).
package com.adjust.sdk.oaid;

import android.content.Context;

/**
 * Lets the Adjust SDK read the China OAID. No OAID provider (MSA / HMS) is present here, so there is
 * nothing to read.
 */
public class AdjustOaid {
    public static void readOaid(Context context) {
    }
}
