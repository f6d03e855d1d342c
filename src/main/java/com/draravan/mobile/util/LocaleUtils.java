/*
 * Resolves the app's language code: it prefers the choice held by the app config's
 * LanguageSelector and falls back to the device locale. Several methods are aliases of
 * getLanguage. getAppLocale turns the code back into a Locale.
 */
package com.draravan.mobile.util;

import com.draravan.m.common.App;
import com.draravan.m.feature.locale.LanguageSelector;

import java.util.Locale;

/**
 * The app's language: the code picked in the language list (LanguageSelector), else the device's.
 * Codes are the server's: "en", "ar", "es-MX", "jp" for Japanese.
 */
public class LocaleUtils {

    public static String getLanguage() {
        App app = App.getInstance();
        // If the App instance does not exist yet, or it has no selector, the device language is
        // used.
        LanguageSelector selector = app == null ? null : app.appConfig.getLanguageSelector();
        if (selector != null) {
            String lang = selector.getLanguageCode(selector.resolveSelectedIndex(0), null);
            // A null code from the selector also falls through to the device language.
            if (lang != null) {
                return lang;
            }
        }
        return getDefaultLanguage();
    }

    public static String currentLanguage() {
        return getLanguage();
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    public static String getLanguageTag() {
        return getLanguage();
    }

    /** The device language in the server's codes ("ja" is "jp"). */
    public static String getDefaultLanguage() {
        String lang = Locale.getDefault().getLanguage();
        return "ja".equals(lang) ? "jp" : lang;
    }

    public static Locale getAppLocale() {
        String lang = getLanguage();
        // "jp" is turned back into "ja" so the Locale is Japanese; "es-MX" parses as Spanish with
        // region MX.
        return Locale.forLanguageTag("jp".equals(lang) ? "ja" : lang);
    }

    public static Locale getLocale() {
        return getAppLocale();
    }
}
