package io.flutter.plugins

import com.app.common.util.JsonUtil
import com.draravan.m.common.App
import com.draravan.m.feature.launch.GuideVersions
import com.draravan.m.feature.launch.SplashActivity
import com.draravan.mobile.util.AppLinkRouter
import io.flutter.MainFlutterActivity
import org.json.JSONObject

/**
 * Answers two Dart calls. agreePrivacyPolicy records the guide as shown and replies with success,
 * then moves on. On SplashActivity it hands off to onGuideFinished; on any other activity it
 * finishes that activity, first starting the login route when the account is not logged in.
 * getAccountInfo serializes the account and adds isLogined. Any other method falls through to the
 * base class, which returns false.
 */
class UserPlugin : BasePlugin() {
    override fun handleMethod(method: String, arguments: JSONObject?, callbackContext: CallbackContext): Boolean {
        if (method == "agreePrivacyPolicy") {
            GuideVersions.markCurrentGuideShown()
            // The reply goes out before the current activity is finished or replaced.
            callbackContext.sendJsonResult(buildSuccess())
            val activity = pluginManager.activityPluginBinding.activity
            if (activity is SplashActivity) {
                activity.onGuideFinished()
            } else {
                if (App.getInstance().account.isLogined) {
                    activity.finish()
                } else {
                    activity.startActivity(MainFlutterActivity.newIntent(activity, AppLinkRouter.buildNativeUrl("launch_login")))
                    activity.finish()
                }
            }
            return true
        }
        if ("getAccountInfo" == method) {
            val account = App.getInstance().account
            // If serializing or parsing fails, the reply still succeeds and carries only
            // isLogined, e.g. data {"isLogined":false}.
            val jsonObject = try {
                JSONObject(JsonUtil.toJson(account))
            } catch (e: Exception) {
                JSONObject()
            }
            // put returns the same JSONObject, so the flag is added to the serialized fields.
            callbackContext.sendJsonResult(buildSuccess(jsonObject.put("isLogined", account.isLogined)))
            return true
        }
        return super.handleMethod(method, arguments, callbackContext)
    }
}
