/*
 * Lenient int and float parsing that trims the input and turns null, empty or malformed text into
 * zero.
 */
package com.app.common.util;

import android.text.TextUtils;

/**
 * 数字解析, 解析失败返回 0
 */
public class NumberUtils {

    private NumberUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Decimals are rejected here, so "3.5" gives 0, and values outside int range also give
            // 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN".
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
