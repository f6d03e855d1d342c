/*
 * Small null-safe checks for lists, text and objects, plus the debuggable test that
 * AppEnvUtils.init uses.
 */
package com.draravan.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.List;

public class ListUtil {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        // False for null and for empty text.
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /** True for a build with android:debuggable. */
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit in the application's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
