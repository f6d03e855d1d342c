/*
 * Serves two web actions on the system clipboard. The first copies the first argument and, when a
 * message is given, shows it as a toast with an optional length. The second reads the current
 * clipboard text and returns it inside a success response. Every other action is passed on to the
 * superclass.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.app.common.util.ClipboardUtils;
import com.app.common.util.ToastUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 系统剪贴板插件
 */
public class ClipboardPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "setNativeClipboard")) {
            final String text = args.optString(0);
            // An empty text skips the copy, but the toast and the success reply still happen.
            if (!TextUtils.isEmpty(text)) {
                ClipboardUtils.copyText(text);
            }
            String message = args.optString(1);
            if (!TextUtils.isEmpty(message)) {
                // A null third argument gives a length of 0; any other value is read as an int and
                // passed to ToastUtil.
                final int length = args.isNull(2) ? 0 : args.getInt(2);
                ToastUtil.show(message, length);
            }
            success(action, PluginResponse.success().toString());
            return true;
        }

        if (TextUtils.equals(action, "getNativeClipboard")) {
            String text = ClipboardUtils.getClipText();
            success(action, PluginResponse.success(text).toString());
            return true;
        }

        return super.execute(action, args, callbackContext);
    }
}
