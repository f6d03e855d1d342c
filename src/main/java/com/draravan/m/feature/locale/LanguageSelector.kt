/*
 * Holds the list of languages served by the server along with the user's chosen index, and handles
 * switching between them. selectIndex stays -1 until a switch or fetch sets it; until then
 * resolveSelectedIndex matches the device locale instead. fetchLanguages requests the list for a
 * language code. Its callback picks that code's index, replaces the selector in the app config,
 * and caches it as JSON in preferences, which LauncherActivity reads back on start. switchLanguage
 * sets the index on the current selector before fetching, so the callback carries the choice into
 * the replacement list.
 */
package com.draravan.m.feature.locale

import com.app.common.util.AppContextHolder
import com.app.common.util.ConfigUtils
import com.app.common.util.JsonUtil
import com.app.common.util.PrefsUtils
import com.draravan.m.common.App
import com.draravan.m.network.zapi.ZApiClient
import com.draravan.mobile.util.LocaleUtils
import callback.ApiCallback
import java.io.Serializable

class LanguageSelector : Serializable {
    /**
     * Each entry's param is the language code used for lookups and requests.
     */
    var list: List<LocaleInfo>? = null

    /**
     * -1 means no explicit choice. The setter is private, so only this class's own members,
     * including its companion, change it.
     */
    var selectIndex = -1
        private set

    /**
     * Null while nothing is selected, since index -1 returns the null default.
     */
    val selectedLanguage: String? get() = getLanguageCode(selectIndex)

    /**
     * Falls back to defValue for a null list, an out-of-range index, or an entry whose param is
     * null or empty.
     */
    fun getLanguageCode(index: Int, defValue: String? = null): String? {
        val list = this.list
        if (list != null && index >= 0 && index < list.size) {
            val lang = list[index].param
            if (lang != null && lang.length != 0) return lang
        }
        return defValue
    }

    /**
     * Linear, case-sensitive exact match on param; with duplicates the first wins. Returns -1 for
     * a null or empty code or no match.
     */
    fun indexOfLanguage(lang: String?): Int {
        if (lang != null && lang.length != 0) {
            val list = this.list
            if (list != null) {
                var i = 0
                for (item in list) {
                    if (lang == item.param) return i
                    i++
                }
            }
        }
        return -1
    }

    fun resolveSelectedIndex(defValue: Int = 0): Int {
        // An explicit selection always takes precedence over the device locale.
        if (selectIndex >= 0) return selectIndex

        val locale = ConfigUtils.getLocale(AppContextHolder.get())
        var lang = locale.getLanguage().lowercase(locale)
        val country = locale.getCountry().uppercase(locale)
        if (lang.isNotEmpty()) {
            // Devices report Japanese as "ja", but the list uses "jp".
            if (lang == "ja") lang = "jp"
            var index: Int
            // Tries language plus country first, then the language alone. For example, a
            // Spanish/Mexico locale matches "es-MX", while a Spanish/Argentina locale misses
            // "es-AR" and falls back to "es".
            if (country.length == 0) index = indexOfLanguage(lang)
            else {
                index = indexOfLanguage("$lang-$country")
                if (index == -1) index = indexOfLanguage(lang)
            }
            if (index >= 0) return index
        }

        // Reached when the locale has no language or nothing in the list matches.
        return defValue
    }

    companion object {
        const val LANGUAGE_LIST_URL = "/v2/account/getlanguagelist"

        const val LANGUAGE_KEY = "_language"

        /**
         * Asynchronous. When the request finishes, the callback gets 1 if a non-null list was
         * applied, otherwise -1.
         */
        @JvmStatic
        fun fetchLanguages(
            lang: String = LocaleUtils.getDefaultLanguage(),
            callback: ((Int) -> Any?)? = null
        ) {
            ZApiClient.getInstance()
                .getLanguageList(lang)
                .enqueue(LanguageListCallback(callback, lang))
        }

        @JvmStatic
        fun switchLanguage(index: Int, callback: (Int?) -> Any) {
            val current = App.getInstance().appConfig.languageSelector
            // With no selector, or the index already chosen, it reports 0 and does no fetch.
            if (current == null || current.selectIndex == index) callback(0)
            else {
                // An out-of-range index, such as -1 from a failed code lookup, gives null here and
                // reports 0.
                val lang = current.getLanguageCode(index)
                if (lang != null) {
                    // Set before the request, so the response handler sees a non-negative index on
                    // the old selector and keeps the choice. It stays set even if the request
                    // fails.
                    current.selectIndex = index
                    fetchLanguages(lang) { result -> callback(result) }
                } else callback(0)
            }
        }

        @JvmStatic
        fun switchLanguageByCode(lang: String, callback: (Int?) -> Any) {
            App.getInstance().appConfig.languageSelector?.let {
                // An unknown code becomes index -1, which switchLanguage reports as 0.
                switchLanguage(it.indexOfLanguage(lang), callback)
            } ?: callback(0)
        }

        private class LanguageListCallback(
            private val callback: ((Int) -> Any?)?, private val lang: String
        ) :
            ApiCallback<LanguageSelector?>(null) {
            /**
             * Stays -1 unless onResponse runs through to the end.
             */
            private var result = -1

            override fun isHandleError() = false

            override fun onResponse(languageSelector: LanguageSelector?) {
                // A null body leaves the config and the cache untouched.
                if (languageSelector == null) {
                    return
                }
                // Uses the requested code, then the device default language, then the first entry.
                // For example, if "de" is missing and the default is "ru", the index of "ru" is
                // used.
                var index = languageSelector.indexOfLanguage(lang)
                if (index < 0) {
                    val localeLang = LocaleUtils.getDefaultLanguage()
                    if (lang != localeLang) {
                        index = languageSelector.indexOfLanguage(localeLang)
                        if (index < 0) index = 0
                    } else {
                        index = 0
                    }
                }

                val old = App.getInstance().appConfig.languageSelector
                // Only carries the index over when the previous selector had an explicit choice;
                // otherwise the new selector's index stays as parsed.
                if (old != null && old.selectIndex >= 0) languageSelector.selectIndex = index

                App.getInstance().appConfig.languageSelector = languageSelector

                // Cached under the canonical class name, the same key LauncherActivity reads at
                // start.
                PrefsUtils.putString(
                    LanguageSelector::class.java.getCanonicalName(),
                    JsonUtil.toJson(languageSelector)
                )

                result = 1
            }

            /**
             * Calls the base first, then reports result whether or not a response arrived.
             */
            override fun onFinish() {
                super.onFinish()
                if (callback != null) callback.invoke(result)
            }
        }
    }
}
