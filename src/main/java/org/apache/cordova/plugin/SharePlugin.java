/*
 * Plugin for two actions. base_share parses a ShareInfo from the first argument and opens the
 * share panel through a new ShareHandler on the UI thread. base_screenshotShare only keeps its
 * callback open for onScreenshotShared. Outgoing activity starts and activity results are routed
 * to the current handler, which answers the page through the callback it was given. Only one
 * handler is live at a time: a new share dismisses the previous dialog, and destroy dismisses the
 * last one.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.common.util.JsonUtil;
import com.draravan.feature.share.ShareInfo;
import com.draravan.feature.share.SharePlatform;
import com.draravan.feature.share.ShareHandler;
import com.google.gson.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 分享插件: base_share 打开分享面板, 结果由 ShareHandler 回复;
 * base_screenshotShare 监听截屏分享的结果
 */
public class SharePlugin extends BasePlugin {
    private static final String ACTION_SHARE = "base_share";
    private static final String ACTION_SCREENSHOT_SHARE = "base_screenshotShare";

    private ShareHandler mShareHandler;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_SHARE)) {
            // When parsing gives null, the page gets an error reply and no panel is opened.
            ShareInfo shareInfo = JsonUtil.fromJson(args.optString(0), ShareInfo.class);
            if (shareInfo == null) {
                // The error body (status 1) is sent through Cordova's success channel, so the page
                // reads the failure from the JSON and not from an error callback.
                callbackContext.success(PluginResponse.error().toString());
                return true;
            }
            // Cordova runs execute off the UI thread, so the dialog work is posted to it.
            runOnUiThread(() -> {
                if (mShareHandler != null) {
                    mShareHandler.dismissDialog();
                }
                mShareHandler = new ShareHandler().setCordova(cordova, callbackContext);
                // 分享页面的结果回到本插件
                cordova.setActivityResultCallback(this);
                mShareHandler.show(cordova.getActivity(), shareInfo);
            });
            return true;
        }
        if (TextUtils.equals(action, ACTION_SCREENSHOT_SHARE)) {
            // 回调保持, 截屏分享后回复
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Hands an outgoing start request to the current handler; nothing happens when no share has
     * been started.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (mShareHandler != null) {
            mShareHandler.prepareIntent(intent, requestCode, options);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mShareHandler != null) {
            mShareHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 截屏分享结果, 内容为 {"platform": 平台, "status": 分享状态}
     */
    public void onScreenshotShared(SharePlatform target) {
        // Nothing is sent without a target or an open base_screenshotShare callback.
        if (target == null || !hasListener(ACTION_SCREENSHOT_SHARE)) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("platform", target.shareMedia);
        data.addProperty("status", target.getShareStatus());
        listener(ACTION_SCREENSHOT_SHARE, PluginResponse.success(data).toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareHandler != null) {
            mShareHandler.dismissDialog();
        }
    }
}
