/*
 * A lazily created singleton that owns one OpenInstall wake-up listener, which LinkActivity passes
 * to each getWakeUp call. When the listener receives non-null data, it reports the install channel
 * and parses the data as JSON. It then routes the link field through AppLinkRouter with the
 * application context.
 */
package com.draravan.m.feature.link;

import android.util.Log;

import com.google.gson.Gson;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.mobile.util.AppLinkRouter;
import com.app.common.util.AppContextHolder;

import com.fm.openinstall.listener.AppWakeUpAdapter;

import com.fm.openinstall.model.AppData;

import java.util.Map;

public class LinkHandler {

    private AppWakeUpAdapter listener;

    public static LinkHandler getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The holder class creates INSTANCE when it is first initialised, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final LinkHandler INSTANCE = new LinkHandler();

        static LinkHandler get() {
            return INSTANCE;
        }
    }

    /**
     * Links of two characters or fewer are ignored, e.g. {"link":"ab"} does nothing. A non-string
     * link fails the cast and, like malformed JSON, is only logged.
     */
    private void handleResponse(AppData appData) {
        try {
            String json = appData.getData();
            String link = (String) new Gson().fromJson(json, Map.class)
                    .get("link");
            if (link != null && link.length() > 2) {
                AppLinkRouter.handleUri(AppContextHolder.getContext(), link);
            }
        } catch (Exception e) {
            Log.e("LinkActivityUtils", e.getMessage());
        }
    }

    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public AppWakeUpAdapter getListener() {
        if (listener != null) {
            return listener;
        }

        listener = new AppWakeUpAdapter() {
            @Override
            public void onWakeUp(AppData appData) {
                if (appData != null) {
                    HomeNavigator.reportInstallChannel(appData, "onclick");
                    handleResponse(appData);
                }
            }
        };
        return listener;
    }

    private LinkHandler() {
    }
}
