/*
 * Base Application that holds process-wide state: the static instance, the account, a shared
 * OkHttp client, the cached user agent, page titles and the list of live activities. onCreate sets
 * the instance, runs environment and config setup, then calls initServices. In the main process,
 * initServices registers the lifecycle callbacks that keep the activity list, start counter and
 * pageState current. The account, HTTP client and user agent are built on first use, and
 * setAccount sends account changes to storage, Crashlytics and Sentry.
 */
package com.draravan.m.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draravan.feature.analytics.AdjustUtils;
import com.draravan.m.analytics.SentryReporter;
import com.draravan.app.feature.messaging.PushClient;
import com.draravan.m.model.Account;
import com.draravan.m.model.MbrowerTitle;
import com.draravan.m.monitor.cdn.CdnEventListener;
import com.draravan.m.network.CookieJarImpl;
import com.draravan.m.network.MetricsEventListener;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.network.xapi.HttpExecutor;
import com.draravan.m.tool.image.ScreenshotDetector;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.calneno.common.framework.concurrent.BackgroundTask;
import com.calneno.common.tool.net.support.CommonInterceptor;
import com.app.common.util.AppContextHolder;
import com.app.common.util.ProcessUtils;
import com.app.common.util.StorageUtils;

import interceptors.RequestInterceptor;
import io.sentry.android.okhttp.SentryOkHttpInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

public abstract class App extends Application implements Application.ActivityLifecycleCallbacks {
    private static App instance;
    public static final String BACK_TO_APP = "back2app";

    public static final String APP_FIRST_INSTALL = "appfirstinstallstart";
    public static final String OPEN_INSTALL_APP_DATA = "openinstallgetappdata";
    public static final String FB_DEFERRED_LINK = "fbdeferredlink";

    /**
     * Counts activities that are started but not yet stopped; when it drops to 0 in
     * onActivityStopped, pageState becomes sleep.
     */
    private int activityCount = 0;
    private OkHttpClient httpClient;
    private Account account;
    private List<Activity> activities;

    /**
     * Static cache that getUserAgentFor builds once.
     */
    private static String userAgent;
    private ScreenshotDetector screenshotDetector;
    /**
     * Holds show, hide, sleep, active or null, set only by the lifecycle callbacks.
     */
    public String pageState;
    public int resumedCount;
    private List<MbrowerTitle> titles;

    public AppConfig appConfig = new AppConfig();

    /**
     * Returns null until onCreate sets the instance.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Uses the saved account, or an empty one if none is saved; passing persist false skips saving
     * but still updates Sentry.
     */
    private void loadAccount() {
        if (account != null) return;
        Account acc = Account.getFromSP();
        if (acc == null) {
            acc = new Account();
        }
        setAccount(acc, false);
    }

    public Account getAccount() {
        if (account == null) {
            loadAccount();
        }
        return account;
    }

    public List<Activity> getActivities() {
        return activities;
    }


    /**
     * 从 0 查找，-1 表示当前的前一个
     * 返回 null 表示没有
     */
    public Activity getActivity(int distance) {
        if (activities == null) return null;
        if (activities.size() <= 0) return null;
        if (distance > 0) return null;
        // distance counts back from the newest activity: with 3 activities, 0 gives index 2 and -1
        // gives index 1, while -3 gives -1 and returns null.
        int target = activities.size() - 1 + distance;
        if (target < 0) return null;
        return activities.get(target);
    }

    /**
     * Returns the value for the first matching key, or an empty string when nothing matches or no
     * titles exist.
     */
    public String getTitleValue(String titleKey) {
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                MbrowerTitle title = titles.get(i);
                if (title != null && TextUtils.equals(title.getTitleKey(), titleKey)) {
                    return title.getTitleValue();
                }
            }
        }
        return "";
    }

    public List<Activity> getActivitiesFrom(int distance) {
        if (activities == null) return null;
        if (activities.size() <= 0) return null;
        if (distance >= 0) return null;
        // Returns the newest -distance activities, oldest first; e.g. with 4 activities and
        // distance -2 it returns indexes 2 and 3. Distance 0 or more returns null, and so does a
        // distance larger than the list size.
        int target = activities.size() + distance;
        if (target < 0) return null;
        List<Activity> list = new ArrayList<>();
        while (target < activities.size()) {
            list.add(activities.get(target));
            target += 1;
        }

        return list;
    }

    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    public ScreenshotDetector getScreenshotDetector() {
        return screenshotDetector;
    }

    public Activity getCurrentActivity() {
        return getActivity(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    public void createCacheDir() {
        File cacheDir = new File(StorageUtils.getCacheDirPath());
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    public String getUserAgent() {
        return getUserAgentFor(null);
    }

    public String getUserAgentFor(WebView wv) {
        // Built once: any PageMode/InApp marker is stripped from the network user agent and
        // re-added only when the language is ar, e.g. "X PageMode/InApp" becomes "X" for en.
        if (userAgent == null) {
            userAgent = NetworkEnvironment.getUserAgent()
                .replace("PageMode/InApp", "")
                .trim();
            userAgent = LocaleUtils.getLanguage().equals("ar") ?
                userAgent + " PageMode/InApp" : userAgent;
        }
        return userAgent;
    }

    /**
     * onCreate passes whether this is the main process. When true, lifecycle callbacks and config
     * are set up; otherwise push starts in the background if it is enabled and ready.
     */
    public void initServices(boolean shouldRegisterCallbacks) {
        createCacheDir();

        if (shouldRegisterCallbacks) {
            registerActivityLifecycleCallbacks(this);
            ConfigUtils.init();
        } else {
            if (ConfigUtils.isPushEnabled() && ConfigUtils.isPushReady()) {
                BackgroundTask.of(() -> PushClient.getInstance().init(this)).execute();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        // Removing before adding keeps each activity in the list once and moves a re-created one
        // to the end.
        activities.remove(activity);
        activities.add(activity);
        ConfigUtils.onActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
        // pageState is cleared only when no activity is currently started.
        if (activityCount == 0) {
            pageState = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdjustUtils.pause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume after sleep sets active and posts BACK_TO_APP on EventBus; any other resume
        // sets show.
        if (TextUtils.equals("sleep", pageState)) {
            pageState = "active";
            EventBus.getDefault().post(BACK_TO_APP);
        } else {
            pageState = "show";
        }
        AdjustUtils.resume();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        // A count of 0 means every started activity has stopped, so the app has left the
        // foreground.
        if (activityCount == 0) {
            pageState = "sleep";
        } else {
            pageState = "hide";
        }
    }

    @Override
    public void onCreate() {
        // The context holder is set before super.onCreate and the instance right after it, so
        // preInit and initServices can use both.
        AppContextHolder.init(this);
        super.onCreate();
        instance = this;
        AppEnvUtils.init();
        ConfigUtils.preInit();
        initServices(ProcessUtils.isMainProcess());
    }

    OkHttpClient createHttpClient() {
        // Built once, with 8-second connect, read and write timeouts, a persistent cookie store
        // and a per-call metrics listener.
        if (httpClient != null) return httpClient;

        final MetricsEventListener eventListener = new MetricsEventListener();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(8L, TimeUnit.SECONDS)
            .writeTimeout(8L, TimeUnit.SECONDS)
            .cookieJar(new CookieJarImpl(new PersistentCookieStore(this)))
            .eventListenerFactory(call -> {
                // Calls that CdnEventListener.shouldTrack selects get their own CDN listener
                // wrapping the shared metrics listener; all other calls use the metrics listener
                // directly.
                if (CdnEventListener.shouldTrack(call)) {
                    return new CdnEventListener(call, eventListener);
                } else {
                    return eventListener;
                }
            })
            .addInterceptor(CommonInterceptor.INSTANCE)
            .addInterceptor(new SentryOkHttpInterceptor())
            .addInterceptor(new RequestInterceptor());

        // Body-level logging is added only in debug builds, after the other interceptors.
        if (AppEnvUtils.isDebug()) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }

        httpClient = builder.build();

        // HttpExecutor is handed this same client instance.
        HttpExecutor.initClient(httpClient);

        return httpClient;
    }

    public void refreshUserAgent() {
        // The cache is normally already set, so this reuses it and then re-applies the ar rule:
        // the marker is stripped and appended again only for ar.
        userAgent = getUserAgentFor(null);
        if (userAgent != null) {
            userAgent = userAgent.replace("PageMode/InApp", "")
                .trim();
            userAgent = LocaleUtils.getLanguage().equals("ar") ?
                userAgent + " PageMode/InApp" : userAgent;
        }
    }

    public void setAccount(Account newAccount, boolean persist) {
        //保证不能有一个空的account
        if (newAccount == null) {
            // A null account becomes an empty one, and an incoming account with no token takes
            // over the current account's token.
            newAccount = new Account();
        }
        if (this.account != null && TextUtils.isEmpty(newAccount.token)) {
            newAccount.token = this.account.token;
        }
        //更新到app中
        this.account = newAccount;
        // With persist set, the account is saved and its user id goes to Crashlytics, and failures
        // are printed and ignored; Sentry is updated either way.
        if (persist) {
            try {
                Account.save2SP(this.account);
                FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
                crash.setUserId(this.account.getUserId());
                crash.setCustomKey("USER_ID", this.account.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SentryReporter.setUserContext();
    }

    public void putTitle(String key, String value) {
        // Empty keys or values are ignored. Any entry with the same key is removed first, so the
        // new pair goes last and each key appears at most once.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (titles == null) {
            titles = new ArrayList<>();
        }
        MbrowerTitle title;
        List<MbrowerTitle> objects = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            title = titles.get(i);
            if (title != null) {
                if (TextUtils.equals(title.getTitleKey(), key)) {
                    objects.add(title);
                }
            }
        }
        if (!objects.isEmpty()) {
            titles.removeAll(objects);
        }
        titles.add(new MbrowerTitle(key, value));
    }

    public void setScreenshotDetector(ScreenshotDetector screenshotDetector) {
        // The previous detector is stopped before it is replaced, and any error from stop is
        // ignored.
        if (this.screenshotDetector != null) {
            try {
                this.screenshotDetector.stop();
            } catch (Exception ignored) {
            }
        }
        this.screenshotDetector = screenshotDetector;
    }
}
