/*
 * Makes sure the app config holds a language selector when the activity is created. It first tries
 * the JSON cached in preferences and falls back to a built-in list if that fails. When the splash
 * is ready, it refreshes the language list from the server. On the first launch, as recorded by a
 * preference flag, it also starts a single Facebook deferred app link fetch. That fetch's callback
 * stores the link URL in preferences and posts an event so other code can react.
 */
package com.draravan.m.feature.launch

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.app.common.util.AppContextHolder
import com.app.common.util.JsonUtil
import com.app.common.util.PrefsUtils
import com.facebook.applinks.AppLinkData
import com.draravan.m.common.App
import com.draravan.m.feature.link.LinkActivity
import com.draravan.m.feature.locale.LanguageSelector
import org.greenrobot.eventbus.EventBus

class LauncherActivity : SplashActivity() {

    val startFlag = "app_first_start"

    /**
     * Saves the deferred app link URL and announces it on the event bus.
     *
     * @param appLinkData
     */
    private fun handleDeferredLink(appLinkData: AppLinkData?) {
        try {
            // Returns quietly when there is no data or no target URI, so installs without a
            // deferred link store and post nothing.
            if (appLinkData == null || appLinkData.getTargetUri() == null) return

            val targetUri = appLinkData.getTargetUri()!!
            var linkUrl = targetUri.getQueryParameter("link")
            if (TextUtils.isEmpty(linkUrl)) linkUrl = targetUri.toString()
            if (linkUrl != null) {
                PrefsUtils.putString(LinkActivity.KEY_URL, linkUrl)
                Log.i("fetchDeferredAppLinkData: ", linkUrl)
            }
            // Posted after the URL is written, so a subscriber reading LinkActivity.KEY_URL on
            // receipt finds it.
            EventBus.getDefault().post(App.FB_DEFERRED_LINK)
        } catch (e: Exception) {
            Log.e(
                "fetchDeferredAppLinkData",
                e.message!!
            )
        }
    }

    override fun onSplashReady() {
        super.onSplashReady()
        // Runs on every splash, requesting the list for the default language with no callback.
        LanguageSelector.fetchLanguages()

        // The flag defaults to true, so only the first run after install enters here. It is
        // cleared right after the fetch starts, not when the result arrives, so the fetch is not
        // repeated on later runs.
        if (PrefsUtils.getBoolean("appfirstinstallstart", true)) {
            AppLinkData.fetchDeferredAppLinkData(
                AppContextHolder.get()
            ) { appLinkData -> this@LauncherActivity.handleDeferredLink(appLinkData) }
            PrefsUtils.putBoolean("appfirstinstallstart", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves a selector that is already held in the app config untouched.
        if (App.getInstance().appConfig.languageSelector == null) {
            // Reads the JSON that LanguageSelector's fetch callback caches under the class's
            // canonical name; a missing or unparsable entry leads to the built-in list below.
            var languageSelector = JsonUtil.fromJson<LanguageSelector?>(
                PrefsUtils.getString(
                    LanguageSelector::class.java.getCanonicalName(),
                    null
                ), LanguageSelector::class.java
            )
            if (languageSelector == null) {
                // Built-in list of six entries with codes en, jp, ru, es, es-MX and th. It uses
                // "jp", the code resolveSelectedIndex maps a "ja" device locale to.
                val json =
                    "{\"list\":[{\"language\":\"English\",\"param\":\"en\",\"flag\":\"https://img-cdn.example/static/55/59/41b5bf1818368693fabfe342db806f54.png\"},{\"language\":\"日本語\",\"param\":\"jp\",\"flag\":\"https://img-cdn.example/static/43/14/d5625d7a9038d5270f01f9e7de52cc96.png\"},{\"language\":\"Русский\",\"param\":\"ru\",\"flag\":\"https://img-cdn.example/static/40/82/0348631e427f6049b6fdc079c1d15146.png\"},{\"language\":\"Español(ES)\",\"param\":\"es\",\"flag\":\"https://img-cdn.example/static/17/80/8d76f3f188ec8b0e0f64312df6ea6b80.png\"},{\"language\":\"Español(MX)\",\"param\":\"es-MX\",\"flag\":\"https://img-cdn.example/static/26/34/2284486341d7e78073648a895c1cdd1e.png\"},{\"language\":\"ภาษาไทย\",\"param\":\"th\",\"flag\":\"https://files.example/s/public/act/3baa71c1e70847f7aaf4f79b8fa5921a.jpg\"}]}"
                languageSelector = JsonUtil.fromJson<LanguageSelector?>(json, LanguageSelector::class.java)
            }
            // Stored even if parsing gave null.
            App.getInstance().appConfig.languageSelector = languageSelector
        }
    }
}
