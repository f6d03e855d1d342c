/*
 * Plugin that reports page visibility changes. onVisibilityChanged builds {"type","route"} from
 * the event and sends it to an open base_visibilityChanged callback. When no callback is open, it
 * dispatches the JSON as an app:visibilityChange event on the WebView. The execute branch only
 * keeps that callback so that later changes can reach it.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.draravan.m.model.VisibilityEvent;
import com.draravan.mobile.util.JsBridgeUtil;
import com.google.gson.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 页面可见性变化通知, 内容为 {"type": 状态, "route": 路由}
 */
public class VisibilityChangedPlugin extends BasePlugin {
    private static final String ACTION_VISIBILITY_CHANGED = "base_visibilityChanged";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_VISIBILITY_CHANGED)) {
            // 回调保持, 可见性变化时回复
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public void onVisibilityChanged(VisibilityEvent event) {
        // The event is read without a null check, so callers must pass a non-null event.
        JsonObject data = new JsonObject();
        data.addProperty("type", event.getStatus());
        data.addProperty("route", event.getRoute());
        String response = PluginResponse.success(data).toString();
        if (hasListener(ACTION_VISIBILITY_CHANGED)) {
            listener(ACTION_VISIBILITY_CHANGED, response);
        } else {
            // The cast requires the engine's view to be an Android WebView.
            JsBridgeUtil.dispatchEvent((WebView) webView.getView(), "app:visibilityChange", response);
        }
    }
}
