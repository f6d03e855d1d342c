/*
 * A single, eagerly created instance carries a replaceable interceptor. The default interceptor
 * turns web login links into a launch of the native login page through MainFlutterActivity, and
 * reports those links as handled.
 */
package com.draravan.m.feature.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draravan.mobile.util.AppLinkRouter;

import io.flutter.MainFlutterActivity;

/**
 * 账号相关: holds the URL interceptor that AppLinkRouter asks before routing any link.
 */
public class AccountManager {

    public interface UrlInterceptor {

        /**
         * @return true when the link was handled here and must not be routed further
         */
        boolean intercept(Context context, String url);
    }

    /**
     * By default a web login page (/account/userlogin) is replaced by the native login page.
     */
    public UrlInterceptor urlInterceptor = (context, url) -> {
        // Any other link gets false, so AppLinkRouter goes on routing it.
        if (!AppLinkRouter.isUserLoginUrl(url)) {
            return false;
        }
        Intent intent = MainFlutterActivity.newIntent(context, AppLinkRouter.buildNativeUrl("launch_login"));
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    };

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private AccountManager() {
    }
}
