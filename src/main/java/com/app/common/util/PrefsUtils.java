/*
 * Typed get and put access to the app's default SharedPreferences, reached through
 * AppContextHolder's context. Writes use commit, so each put blocks until the data is on disk and
 * returns whether it succeeded.
 */
package com.app.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 读写
 */
public class PrefsUtils {

    private PrefsUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static SharedPreferences getPreferences() {
        // Each call looks the preferences up again; the framework caches SharedPreferences
        // instances by name.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean putString(String key, String value) {
        return getPreferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        // Like the other getters, this throws ClassCastException when the key holds a value of a
        // different type.
        return getPreferences().getInt(key, defValue);
    }

    public static boolean putInt(String key, int value) {
        return getPreferences().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        return getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static boolean remove(String key) {
        return getPreferences().edit().remove(key).commit();
    }
}
