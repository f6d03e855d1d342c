/*
 * Supplies the Adjust app token from resources, the event token lookup and the config hook. The
 * methods are not final, so a subclass can override any of them.
 */
package com.draravan.m.common;

import com.adjust.sdk.AdjustConfig;
import com.app.common.util.AppContextHolder;
import com.draravan.m.lib.R;

/**
 * App-module specifics of the Adjust set-up: the app token and the event tokens.
 */
public class AppConfigDelegate {

    /**
     * From the string resource adjust_app_token; an empty value makes AdjustUtils skip Adjust.
     */
    public String getAppToken() {
        // Read through the application context on every call; the value is not cached.
        return AppContextHolder.getContext().getString(R.string.adjust_app_token);
    }

    /**
     * This app keeps no table of its own, so the event name itself is used.
     */
    public String getEventToken(String event) {
        return null;
    }

    /**
     * Called with the shared config before Adjust starts; this app adds nothing to it.
     */
    public void init(AdjustConfig config) {
    }
}
