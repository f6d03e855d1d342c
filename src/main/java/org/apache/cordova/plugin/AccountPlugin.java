/*
 * Plugin that keeps the page's base_loginStatusListener callback open and answers it whenever a
 * "login" or "logout" string is posted on the default EventBus. The first listener call registers
 * the plugin with EventBus, and onDestroy unregisters it.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.draravan.m.common.App;
import com.draravan.m.model.Account;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 登录状态插件: 页面注册监听后, 登录、退出时回调监听, 不再派发 after-login/after-logout 事件
 */
public class AccountPlugin extends BasePlugin {
    private static final String ACTION_LOGIN_STATUS = "base_loginStatusListener";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_LOGIN_STATUS)) {
            // This guard stops repeated listener calls from registering twice, which EventBus
            // rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // 回调保持, 登录状态变化时回复
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public boolean hasLoginStatusListener() {
        return hasListener(ACTION_LOGIN_STATUS);
    }

    /**
     * Receives every String posted to the default bus, on the main thread; strings other than
     * login and logout are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Without an open callback there is no one to reply to, so the account is not read at all.
        if (!hasLoginStatusListener()) {
            return;
        }
        if (TextUtils.equals("login", event) || TextUtils.equals("logout", event)) {
            // The reply is built from a clone of the current account, taken at the moment the
            // event arrives.
            Account account = App.getInstance().getAccount().clone();
            listener(ACTION_LOGIN_STATUS, PluginResponse.success(account).toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
