/*
 * Handles the home-page coupon popup's "select" call. When params carry type "select", it opens
 * the link of the current coupon's button and logs a click. For any type, it then stores the
 * current coupon id as the last popup id, notifies BoxManager and replies with success. A null
 * params object gets the default error before any method is matched.
 */
package io.flutter.plugins

import com.draravan.m.coupon.CouponState
import com.draravan.feature.analytics.EventReporter
import com.draravan.mobile.util.AppLinkRouter
import com.app.common.util.PrefsUtils
import io.flutter.BoxManager
import org.json.JSONObject

/**
 * @description 主页弹窗插件
 */
class HomeAdPopupPlugin : HostedPlugin() {
    override fun handleMethod(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        if (params == null) {
            callbackContext.sendJsonResult(buildDefaultError())
            return true
        }

        when (method) {
            "select" -> {
                onSelectCoupon(params, callbackContext)
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }

    private fun onSelectCoupon(params: JSONObject, callbackContext: CallbackContext) {
        try {
            // A type other than "select" skips the link and the tracking, but still records the
            // coupon id and replies with success.
            if (params.optString("type") == "select") {
                val activity = pluginManager.activityPluginBinding.activity
                AppLinkRouter.openLink(activity, CouponState.current?.button?.link)

                EventReporter.trackEvent(pluginManager.activityPluginBinding.activity, "home_coupon_get", "click")
            }

            // 记录最后一次弹窗的优惠券 id
            PrefsUtils.putString("key_coupon_dialog_last_id", CouponState.current?.id)
            BoxManager.getInstance().notifyChanged()
            callbackContext.sendJsonResult(buildSuccess())
        } catch (e: Exception) {
            callbackContext.sendJsonResult(buildDefaultError())
        }
    }
}
