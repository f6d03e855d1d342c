/*
 * Serves language settings to Flutter: it returns the app's language selector config, switches the
 * language by index, and refetches the language list before returning the config. Both switch
 * methods first check params and network, then LanguageSelector reports an outcome code through a
 * callback, and that code is mapped to a reply. On success, the reply is sent before the locale is
 * refreshed. "openSingleAppWebviewURL" also refreshes the user agent and, when the current
 * language is "ar", calls AppLinkRouter.openArPage. The companion helpers receive the plugin
 * instance as a parameter to reach its reply builders and plugin manager.
 */
package io.flutter.plugins

import com.draravan.m.common.App
import com.draravan.m.feature.locale.LanguageSelector
import com.draravan.m.feature.locale.lang.LocaleHelper
import com.draravan.m.lib.R
import com.draravan.mobile.util.AppLinkRouter
import com.draravan.mobile.util.LocaleUtils
import com.app.common.util.AppContextHolder
import com.app.common.util.JsonUtil
import com.app.common.util.NetworkUtil
import com.app.common.util.ToastUtil
import org.json.JSONObject

class LocalizePlugin : HostedPlugin() {
    override fun handleMethod(
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        when (method) {
            "getLanguageConfig" -> {
                // Replies at once from the stored app config; params are not read.
                return replyLanguageConfig(callbackContext)
            }
            "selectLanugage" -> {
                if (params == null) {
                    callbackContext.sendJsonResult(buildDefaultError())
                    return true
                }

                // When offline, the request fails with code "601" and a toast, and
                // LanguageSelector is never called.
                if (!NetworkUtil.isNetworkAvailable()) {
                    callbackContext.sendJsonResult(buildError("601", "无网络"))
                    ToastUtil.showRes(R.string.network_error)
                    return true
                }

                // optInt gives 0 when "index" is missing or not a number, so such a request
                // switches to entry 0.
                val index = params.optInt("index")
                // finishType -1 means the update failed and 0 means the language is unchanged;
                // both are sent as error "401", and 1 is success. Codes other than these match no
                // branch and send nothing.
                LanguageSelector.switchLanguage(index) { finishType ->
                    when (finishType) {
                        -1 -> {
                            callbackContext.sendJsonResult(buildError("401", "更新语言失败"))
                        }
                        0 -> {
                            callbackContext.sendJsonResult(buildError("401", "语言未发生变化"))
                        }
                        1 -> {
                            callbackContext.sendJsonResult(buildEmptySuccess())
                            // The success reply goes out first, then the locale is refreshed with
                            // the application context.
                            LocaleHelper.getInstance().refreshLocale(AppContextHolder.getContext(), 3)
                        }
                    }
                }
                return true
            }
            "updateLanguageConfig" -> {
                // The fetch outcome is not used: once fetching finishes, the reply is built from
                // the stored config, just as for "getLanguageConfig".
                LanguageSelector.fetchLanguages {  finishType ->
                    replyUpdateLanguageConfig(this, callbackContext, finishType)
                }
                return true
            }
            "openSingleAppWebviewURL" -> {
                if (params == null) {
                    callbackContext.sendJsonResult(buildDefaultError())
                    return true
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    callbackContext.sendJsonResult(buildError("601", "无网络"))
                    ToastUtil.showRes(R.string.network_error)
                    return true
                }

                val index = params.optInt("index")
                // Same switch as "selectLanugage", but the outcome is handled by
                // handleUpdateResult, which adds the user-agent refresh and the "ar" check after
                // success.
                LanguageSelector.switchLanguage(index) { finishType ->
                    handleUpdateResult(callbackContext, this@LocalizePlugin, finishType)
                }
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }

    /**
     * Returns true in both branches, so the method always counts as handled. A missing
     * languageSelector becomes error "401". Otherwise selectIndex is sent twice: at the top level
     * and inside the serialized config under "data". For example, selectIndex 2 gives
     * {selectIndex: 2, data: {..., selectIndex: 2}}.
     */
    private fun replyLanguageConfig(callbackContext: CallbackContext): Boolean {
        val languages = App.getInstance().appConfig.languageSelector
        if (languages == null) {
            callbackContext.sendJsonResult(buildError("401", "Language config is null"))
            return true
        } else {
            val selectIndex = languages.selectIndex
            callbackContext.sendJsonResult(buildResult("0", "", JSONObject()
                .put("selectIndex", selectIndex)
                .put("data", JSONObject(JsonUtil.toJson(languages)).put("selectIndex", selectIndex))))
            return true
        }
    }

    /**
     * The helpers are not bound to an instance, so each takes the plugin explicitly to call its
     * builders.
     */
    companion object {
        private fun replyUpdateLanguageConfig(
            plugin: LocalizePlugin,
            callbackContext: CallbackContext,
            finishType: Int?
        ) = plugin.replyLanguageConfig(callbackContext)

        /**
         * Maps -1 and 0 to error "401" and 1 to success, as the inline handler does; other codes
         * send no reply.
         */
        private fun handleUpdateResult(
            callbackContext: CallbackContext,
            plugin: LocalizePlugin,
            finishType: Int?
        ) {
            when (finishType) {
                -1 -> {
                    callbackContext.sendJsonResult(plugin.buildError("401", "更新语言失败"))
                }
                0 -> {
                    callbackContext.sendJsonResult(plugin.buildError("401", "语言未发生变化"))
                }
                1 -> {
                    callbackContext.sendJsonResult(plugin.buildEmptySuccess())
                    // Both refreshes run before LocaleUtils.currentLanguage() is read below, so
                    // the "ar" check happens after the switch step.
                    LocaleHelper.getInstance().refreshLocale(AppContextHolder.getContext(), 3)
                    App.getInstance().refreshUserAgent()

                    // 切换语言
                    if (LocaleUtils.currentLanguage() == "ar") {
                        AppLinkRouter.openArPage(plugin.pluginManager.activityPluginBinding.activity)
                    }
                }
            }
        }
    }
}
