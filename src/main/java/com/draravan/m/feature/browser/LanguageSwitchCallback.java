/*
 * Receives the result of a language switch started in BrowserActivity.onNewPage. On result 1 it
 * refreshes the locale and user agent on the UI thread, opens home and finishes the browser.
 */
package com.draravan.m.feature.browser;

import android.content.Intent;

import com.draravan.m.common.App;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.m.feature.locale.lang.LocaleHelper;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.AppContextHolder;

import kotlin.jvm.functions.Function1;

class LanguageSwitchCallback implements Function1<Integer, Object>{
    final BrowserActivity activity;

    LanguageSwitchCallback(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Integer type) {
        // Any other result leaves the current page in place, and the return value is always null.
        if (type==1) {
            ThreadUtils.runOnUiThread(() -> {
                LocaleHelper.Companion.getInstance().refreshLocale(AppContextHolder.getContext(), 3);
                App.getInstance().refreshUserAgent();
                Intent intent = HomeNavigator.getHomeIntent(activity);
                activity.startActivity(intent);
                activity.finish();
            });
        }
        return null;
    }
}
