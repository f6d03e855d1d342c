/*
 * Opens an in-app page for a URL through AppLinkRouter and reports the outcome to the web page.
 * When the first path segment of an opened URL is "login", in any letter case, the success payload
 * wraps a nested response with status 1 so the page can tell a login screen opened. Other actions
 * go to the superclass.
 */
package org.apache.cordova.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.draravan.mobile.util.AppLinkRouter;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 内部跳转页面插件
 */
public class GoPagePlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "page_linkTo")) {
            String url = args.optString(0);
            // An empty or missing URL is rejected with an error message and is never passed to the
            // router.
            if (TextUtils.isEmpty(url)) {
                success(action, PluginResponse.error("url 参数不能为空", null).toString());
                return true;
            }
            if (AppLinkRouter.openLink(this.cordova.getActivity(), url)) {
                List<String> paths = Uri.parse(url).getPathSegments();
                if (paths == null || paths.isEmpty()) {
                    success(action, PluginResponse.success().toString());
                } else {
                    String path = paths.get(0);
                    if ("login".equalsIgnoreCase(path)) {
                        PluginResponse response = new PluginResponse<>();
                        response.setStatus(1);
                        success(action, PluginResponse.success(response).toString());
                    } else {
                        success(action, PluginResponse.success().toString());
                    }
                }
            } else {
                // When the router cannot open the link, the plain error response is returned.
                success(action, PluginResponse.error().toString());
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }


}
