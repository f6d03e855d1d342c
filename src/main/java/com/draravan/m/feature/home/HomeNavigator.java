/*
 * Builds intents that open HomeActivity on a tab, a menu item or a URL, and drives OpenInstall:
 * initialisation, delayed and retried install queries, and the reporting of install channel data.
 * Channel data is saved to preferences and then uploaded. The static fields retryCount and
 * openInstallInited are shared by every caller and keep initialisation and retries to one run per
 * process. It also has helpers that check whether an activity instance, or any activity of a
 * class, is in the app's activity list.
 */
package com.draravan.m.feature.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.OpenInstall;
import com.google.gson.JsonElement;
import com.draravan.m.common.App;
import com.draravan.feature.analytics.OpenInstallReporter;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.network.zapi.ZApiClient;
import com.draravan.mobile.util.AppEnvUtils;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.PrefsUtils;

import callback.ApiCallback;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

import java.util.List;

import org.apache.cordova.util.AppUrlUtils;

/**
 * 跳转到HomeActivity，辅助类
 *
 */
public class HomeNavigator {

    /**
     * Preference keys under which reportInstallChannel saves the OpenInstall channel and custom
     * data; each report overwrites the earlier values.
     */
    public static final String SP_KEY_CHANNEL_CODE = "sp_openinstall_channelcode";
    public static final String SP_KEY_SELF_DEFINED_DATA = "sp_openinstall_selfdefinedata";
    /**
     * Counts install queries that ended in a retryable error; retryOpenInstallInit stops once it
     * exceeds 5, and a final result sets it to 999 so no later call schedules again.
     */
    private static int retryCount = 0;
    public static final String PAGE_NAME_HOME = "home_page";
    /**
     * Set by the first initOpenInstall call, so OpenInstall.init and the Sessions effect point run
     * once per process.
     */
    public static boolean openInstallInited = false;

    static int getRetryCount() {
        return HomeNavigator.retryCount;
    }

    static void setRetryCount(int retryCount) {
        HomeNavigator.retryCount = retryCount;
    }

    public static Intent getHomeIntent(Context context) {
        return HomeActivity.createIntent(context);
    }

    /**
     * A null or empty tabId falls back to the default home intent.
     */
    public static Intent getHomeIntent(Context context, String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return getHomeIntent(context);
        } else {
            return HomeActivity.createTabIntent(context, tabId);
        }
    }

    public static Intent getHomeIntentForTab(Context context, int menuId) {
        return HomeActivity.createMenuIntent(context, menuId);
    }

    /**
     * Only http and https URLs (URLUtil.isNetworkUrl) give an intent; anything else returns null,
     * so callers must check for it. A URL equal to the home URL opens the home tab instead of a
     * URL page.
     */
    public static Intent getUrlIntent(Context context, String url) {
        if (URLUtil.isNetworkUrl(url)) {
            String tabId = null;
            if (AppUrlUtils.equalsUrl(url, NetworkEnvironment.getHomeUrl(false))) {
                tabId = "home";
            }
            if (!TextUtils.isEmpty(tabId)) {
                return getHomeIntent(context, tabId);
            }
            return HomeActivity.createUrlIntent(context, url);
        }
        return null;
    }

    public static Intent getHomeIntentWithFlag(Context context, boolean showNendViewOnFirstTabResume) {
        return HomeActivity.createIntentWithFlag(context, showNendViewOnFirstTabResume);
    }

    public static Intent getHomeTabIntent(Context context) {
        return getHomeIntent(context, "home");
    }

    public static Intent getAccountIntent(Context context) {
        return getHomeIntent(context, "account");
    }

    public static Intent getHomeActivityIntent(Context context) {
        return HomeActivity.createDefaultIntent(context);
    }


    /**
     * Schedules an install query through ThreadUtils with 3000L and schedules itself again while
     * OpenInstall reports a retryable error. Example: starting from 0, errors raise the count
     * through 1 to 6, and the call made at 6 returns at once, so at most six queries run. A
     * non-retryable outcome sets the count to 999, and if data came back it is reported with
     * source coldstart.
     */
    public static void retryOpenInstallInit() {
        if (HomeNavigator.getRetryCount() > 5) {
            return;
        }
        ThreadUtils.executeDelayed(3, new Runnable() {
            @Override
            public void run() {
                OpenInstall.getInstall(new AppInstallListener() {
                    @Override
                    public void onInstallFinish(@Nullable AppData appData, @Nullable Error error) {
                        if (error != null && error.shouldRetry()) {
                            HomeNavigator.setRetryCount(HomeNavigator.getRetryCount() + 1);
                            HomeNavigator.retryOpenInstallInit();
                        } else {
                            HomeNavigator.setRetryCount(999);
                            if (appData != null) {
                                HomeNavigator.reportInstallChannel(appData, "coldstart");
                            }
                        }
                    }
                }, 9);
            }
        }, 3000L);
    }

    /**
     * The Configuration is built on every call, but only the first call initialises the SDK and
     * sends the Sessions effect point.
     */
    public static void initOpenInstall() {
        Configuration config = new Configuration.Builder().build();
        if (!openInstallInited) {
            openInstallInited = true;
            OpenInstall.init(AppContextHolder.getContext(), config);
            OpenInstallReporter.sendEffectPoint("Sessions", 1L, null);
        }
    }

    /**
     * 判断指定的Activity是否在运行中
     *
     * @param activity Activity
     * @return true 在运行中
     */
    public static boolean isActivityInStack(Activity activity) {
        // Matches the exact instance; a null or empty activity list gives false.
        List<Activity> activities = App.getInstance().getActivities();
        return activities != null && activities.size() > 0 && activities.contains(activity);
    }

    /**
     * 判断指定类型的Activity是否在运行中
     *
     * @param clazz Activity class
     * @return true 在运行中
     */
    public static boolean isActivityOfClassRunning(Class clazz) {
        // Compares canonical class names, so any live instance of the class counts; a null or
        // empty list gives false.
        List<Activity> activities = App.getInstance().getActivities();
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (TextUtils.equals(activities.get(i).getClass().getCanonicalName(), clazz.getCanonicalName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断context是否为HomeActivity
     *
     * @param context Activity
     * @return true 是HomeActivity
     */
    public static boolean isHomeActivity(Context context) {
        return context instanceof HomeActivity;
    }

    /**
     * Checks for the main activity class from the app config, not for HomeActivity directly.
     */
    public static boolean isHomeRunning() {
        return HomeNavigator.isActivityOfClassRunning(App.getInstance().appConfig.getMainActivityClass());
    }
    /**
     * 通过openinstall获取到安装渠道信息后<br/>
     * 1、本地记录该渠道信息 <br/>
     * 2、上报渠道信息到服务端
     */
    public static void reportInstallChannel(AppData appData, String source) {
        // Returns early only when both channel and data are empty. Otherwise both are saved
        // locally before the upload, so they stay stored even if the request fails. They are then
        // sent with provider openinstall and the caller's source, and the response is only logged.
        String channel = appData.getChannel();
        String data = appData.getData();
        if (channel.isEmpty() && data.isEmpty()) {
            return;
        }
        PrefsUtils.putString(SP_KEY_CHANNEL_CODE, channel);
        PrefsUtils.putString(SP_KEY_SELF_DEFINED_DATA, data);
        ZApiClient.getService().storeInstallChannel("openinstall", channel, data, source).enqueue(new ApiCallback<JsonElement>(null) {
            @Override
            public void onResponse(JsonElement response) {
                AppEnvUtils.logInfo(response.toString());
            }
        });
    }

}
