/*
 * Plugin that tells the page which bottom tab was selected. If the page holds an open
 * base_tabbarSelected callback, the reply goes there. Otherwise the same JSON is dispatched as an
 * app:tabBarClick event on the WebView.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.draravan.mobile.util.JsBridgeUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 首页底部 tab 选中通知
 */
public class TabbarPlugin extends BasePlugin {
    private static final String ACTION_TABBAR_SELECTED = "base_tabbarSelected";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_TABBAR_SELECTED)) {
            // 回调保持, tab 选中时回复
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * 有监听时回调监听, 否则派发 app:tabBarClick 事件
     */
    public void onTabbarSelected(String pageId) {
        String response = PluginResponse.success(pageId).toString();
        if (hasListener(ACTION_TABBAR_SELECTED)) {
            listener(ACTION_TABBAR_SELECTED, response);
        } else {
            // The cast requires the engine's view to be an Android WebView.
            JsBridgeUtil.dispatchEvent((WebView) webView.getView(), "app:tabBarClick", response);
        }
    }
}
