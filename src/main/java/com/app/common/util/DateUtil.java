/*
 * Time helpers: the current time in milliseconds, formatting a millisecond value with a pattern,
 * and lenient parsing of a millisecond string.
 */
package com.app.common.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

    private DateUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** 毫秒时间格式化, 如 "yyyy-MM-dd HH:mm:ss" */
    public static String formatDate(long millis, String pattern) {
        // Creates a new SimpleDateFormat on each call, using the default locale and time zone. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** 毫秒时间戳字符串转 long; 为空或不是数字时返回 0 */
    public static long parseMillis(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return 0L;
        }
        try {
            return Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            try {
                // Falls back to parsing a double so decimal and exponent forms still work: "1.5e3"
                // gives 1500, and "12.9" gives 12 because the cast drops the fraction.
                return (long) Double.parseDouble(millis.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public static long parseDate(String millis) {
        return parseMillis(millis);
    }
}
