/*
 * Reads the primary Locale from a context's resource configuration, covering both the LocaleList
 * API and the older single field.
 */
package com.app.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * 语言区域
 */
public class LocaleUtils {

    private LocaleUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** context 当前配置的 Locale */
    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N a configuration holds a LocaleList, and its first entry is the preferred
            // locale. Older releases use the single locale field.
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
