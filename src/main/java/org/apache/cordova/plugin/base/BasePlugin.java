/*
 * Base class for plugins that remembers the latest CallbackContext for each action, so a reply can
 * be sent later. A reply goes out either once through success, or repeatedly through listener,
 * which keeps the callback open. Static, weakly keyed registries hold the plugin instances of each
 * CordovaWebView and a key-value store shared by plugins of the same CordovaInterface. The
 * instance registry is filled in initialize and pruned in onDestroy, so getInstance can find a
 * sibling plugin by class. Helpers find the hosting page, the controller and views through
 * XCordovaWebViewImpl when present, and otherwise fall back to the activity.
 */
package org.apache.cordova.plugin.base;

import android.app.Activity;
import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.browser.ui.BaseFragment;
import org.apache.cordova.browser.ui.IControllerView;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 插件基类: 按 action 保存 CallbackContext, 异步处理完成后可通过 success(action, ...) 回复;
 * 未回复(未结束)的 CallbackContext 即为页面注册的监听, 通过 listener(action, ...) 多次回调
 */
public class BasePlugin extends CordovaPlugin {

    /**
     * 每个 CordovaWebView 已初始化的插件实例
     */
    private static final Map<CordovaWebView, List<BasePlugin>> sInstances = new WeakHashMap<>();
    /**
     * 插件之间共享的数据, 按 CordovaInterface 区分
     */
    private static final Map<CordovaInterface, Map<String, Object>> sPluginObjects = new WeakHashMap<>();

    /**
     * One callback per action: a second call of the same action replaces the first, so only the
     * newest page callback receives replies.
     */
    private final Map<String, CallbackContext> mCallbacks = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(CordovaWebView webView, Class<T> clazz) {
        if (webView == null) {
            return null;
        }
        synchronized (sInstances) {
            List<BasePlugin> plugins = sInstances.get(webView);
            if (plugins != null) {
                for (BasePlugin plugin : plugins) {
                    if (clazz.isInstance(plugin)) {
                        return (T) plugin;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates the map for this interface on first use; a later put with the same key overwrites
     * the value, and null values are stored as given.
     */
    public static void putObjectFromPlugin(CordovaInterface cordova, String key, Object value) {
        synchronized (sPluginObjects) {
            // Weak keys let an interface's entries disappear once the interface is no longer
            // referenced; apart from that, overwriting a key is the only way a value changes.
            Map<String, Object> objects = sPluginObjects.get(cordova);
            if (objects == null) {
                objects = new HashMap<>();
                sPluginObjects.put(cordova, objects);
            }
            objects.put(key, value);
        }
    }

    public static Object getPluginObject(CordovaInterface cordova, String key) {
        synchronized (sPluginObjects) {
            Map<String, Object> objects = sPluginObjects.get(cordova);
            return objects != null ? objects.get(key) : null;
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        synchronized (sInstances) {
            // Weak keys let a WebView's list go away once the view is no longer referenced;
            // getInstance finds a plugin only after this registration.
            List<BasePlugin> plugins = sInstances.get(webView);
            if (plugins == null) {
                plugins = new ArrayList<>();
                sInstances.put(webView, plugins);
            }
            plugins.add(this);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before Cordova's base implementation passes the call on to the CordovaArgs
        // overload that subclasses override, so every action, handled or not, has its callback
        // recorded first.
        synchronized (mCallbacks) {
            mCallbacks.put(action, callbackContext);
        }
        return super.execute(action, args, callbackContext);
    }

    public void success(String action, String json) {
        success(action, json, false);
    }

    public void success(String action, String json, boolean keepCallback) {
        CallbackContext callbackContext;
        synchronized (mCallbacks) {
            // Without keepCallback the entry is removed, so a second success for the same action
            // is dropped until the page calls again; with keepCallback the entry stays for further
            // listener replies.
            callbackContext = keepCallback ? mCallbacks.get(action) : mCallbacks.remove(action);
        }
        if (callbackContext != null) {
            // The JSON text is sent as a string result, so the page must parse it itself.
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * 回调页面注册的监听, 回调保持
     */
    public void listener(String action, String json) {
        success(action, json, true);
    }

    /**
     * 页面是否为 action 注册了仍有效的回调
     */
    public boolean hasListener(String action) {
        CallbackContext callbackContext;
        synchronized (mCallbacks) {
            callbackContext = mCallbacks.get(action);
        }
        // A finished context, or one whose id is "INVALID", counts as no listener, so callers skip
        // the reply or fall back to an event.
        return callbackContext != null && !callbackContext.isFinished()
                && !"INVALID".equals(callbackContext.getCallbackId());
    }

    /**
     * WebView 所在的页面(Fragment 或 Activity)
     */
    public IControllerView getHost() {
        // Prefers the host recorded in XCordovaWebViewImpl; otherwise the activity counts if it
        // implements IControllerView, and else the result is null.
        if (webView instanceof XCordovaWebViewImpl) {
            Object host = ((XCordovaWebViewImpl) webView).getHost();
            if (host instanceof IControllerView) {
                return (IControllerView) host;
            }
        }
        Activity activity = cordova.getActivity();
        return activity instanceof IControllerView ? (IControllerView) activity : null;
    }

    public WebViewController getWebViewController() {
        if (webView instanceof XCordovaWebViewImpl) {
            BaseWebViewController controller = ((XCordovaWebViewImpl) webView).getController();
            if (controller instanceof WebViewController) {
                return (WebViewController) controller;
            }
        }
        return null;
    }

    /**
     * Fragment 页面在其 View 中查找, 否则在 Activity 中查找
     */
    public <T extends View> T findViewById(int id) {
        IControllerView host = getHost();
        if (host instanceof BaseFragment) {
            return ((BaseFragment) host).findViewById(id);
        }
        // Also used when there is no host; the whole activity hierarchy is then searched.
        return cordova.getActivity().findViewById(id);
    }

    public void runOnUiThread(Runnable runnable) {
        cordova.getActivity().runOnUiThread(runnable);
    }

    /**
     * @return true 表示插件已处理返回键
     */
    public boolean onBackPressed() {
        // By default the back press is not consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (sInstances) {
            // Removes only this instance; an emptied list stays until its WebView key is
            // collected.
            List<BasePlugin> plugins = sInstances.get(webView);
            if (plugins != null) {
                plugins.remove(this);
            }
        }
    }
}
