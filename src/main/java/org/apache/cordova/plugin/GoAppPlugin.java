/*
 * Handles web requests that take the user outside the current page: an in-app review, a URL opened
 * in an external app, a store page, the device settings, or the notification permission. Each
 * action replies at once with a success or error payload, and nothing waits for the launched
 * screen to finish. Actions not listed here are passed to the superclass.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.draravan.m.update.StoreHelper;
import com.draravan.mobile.util.AppUtils;
import com.calneno.common.tool.permission.PermissionRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.AppUrlUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外跳插件
 */
public class GoAppPlugin extends BasePlugin {

    private static final String ACTION_RATE = "base_rate";

    /**
     * Request code used when launching settings through startActivityForResult, with this plugin
     * as the result receiver.
     */
    private static final int REQUEST_CODE_GO_SETTINGS = 10000;
    private static final int REQUEST_CODE_GO_NOTIFICATION = 10086;

    @Override
    public boolean execute(final String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case ACTION_RATE:
                // Success is reported straight away, whether or not the review flow actually
                // appears.
                runOnUiThread(() -> StoreHelper.requestInAppReview(cordova.getActivity()));
                callbackContext.success(PluginResponse.success().toString());
                return true;
            case "base_openBrowser": {
                JSONObject jsonObject = args.optJSONObject(0);
                String url = jsonObject.optString("url");
                if (TextUtils.isEmpty(url)) {
                    callbackContext.success(PluginResponse.error("url不能为空", null).toString());
                    return true;
                }
                // The reply follows the boolean from loadUrlByExternalApp: true gives success and
                // false gives the default error.
                if (AppUrlUtils.loadUrlByExternalApp(cordova.getActivity(), url)) {
                    callbackContext.success(PluginResponse.success().toString());
                } else {
                    callbackContext.success(PluginResponse.error().toString());
                }
                return true;
            }
            case "openAppMarket": {
                String appPkg = args.optString(0);
                PluginResponse ret;
                // The package name may be an empty string when the argument is missing, and it is
                // passed to openInStore as is.
                if (AppUtils.openInStore(cordova.getActivity(), appPkg)) {
                    ret = PluginResponse.success();
                } else {
                    ret = PluginResponse.error();
                }
                success(action, ret.toString());
                return true;
            }
            case "base_openAppSetting": {
                String type = args.optString(0);
                // "notification" starts a permission request without a custom dialog; any other
                // value, including empty, goes to the settings screen.
                if ("notification".equals(type)) {
                    requestNotificationPermission(cordova.getActivity(), false);
                } else {
                    goSettings(type);
                }
                // Success is sent before the user acts on the settings or permission screen.
                success(action, PluginResponse.success().toString());
                return true;
            }
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * request notification permission
     *
     * @param context Context Activity
     */
    private void requestNotificationPermission(Context context, boolean customDialog) {
        PermissionRequest builder = PermissionRequest.with(context);
        // Only a true customDialog adds the default interceptor, and the single call in this class
        // passes false.
        if (customDialog) {
            builder.useDefaultInterceptor();
        }
        builder.requestDefaultPermissions().start();
    }

    /**
     * jump to system settings
     */
    private void goSettings(String type) {
        Intent intent;
        try {
            // "home" opens the general settings screen; any other type opens this app's details
            // page, built from its package name.
            if ("home".equals(type)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + cordova.getActivity().getPackageName()));
            }
        } catch (Exception e) {
            // If building the details intent throws, the general settings screen is used instead.
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        // NEW_TASK is set on either intent before it is launched for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_GO_SETTINGS);
    }
}
