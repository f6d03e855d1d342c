/*
 * Delegates to LocaleUtils.getLocale, which returns the first locale of the context's current
 * configuration.
 */
package com.app.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * 系统配置
 */
public class ConfigUtils {

    private ConfigUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** context 当前配置的 Locale */
    public static Locale getLocale(Context context) {
        return LocaleUtils.getLocale(context);
    }
}
