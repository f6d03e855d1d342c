/*
 * Builds and drives the home screen's bottom tab bar from a tab config, with tab fragments kept in
 * the activity's FragmentManager under their tab URL and only the checked one shown. The config
 * comes from a cache file in app storage or from a bundled asset. fetchConfig queries the server
 * in the background, and a reply with a different version is saved and held as pending until the
 * next renderTabs takes it in. renderTabs inflates one BadgeTabView per entry, tagged with its
 * TabItem and given id index + 1, adds fragments and badges, and checks the saved tab; checking
 * then flows through onCheckedChanged into selectTab. init must run before renderTabs, and release
 * clears the activity references held by the process-wide instance.
 */
package com.draravan.app.feature.home.tab;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.mutou.badgetab.BadgeTabLayout;
import com.mutou.badgetab.BadgeTabView;
import com.draravan.feature.analytics.EventReporter;
import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.feature.home.OtherHomeWebFragment;
import com.draravan.app.feature.home.tab.TabConfig.TabItem;
import com.draravan.m.feature.locale.LanguageSelector;
import com.draravan.m.lib.R;
import com.draravan.m.network.zapi.ZApiClient;
import com.draravan.mobile.util.AppLinkRouter;
import com.draravan.mobile.util.FileUtils;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.NumberUtils;
import com.app.common.util.AssetConfigUtils;
import com.app.common.util.PrefsUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.FileWriteUtils;
import com.app.flutter.plugin.box.PopupFlutterFragment;

import io.flutter.MainFlutterFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.tool.WebViewLoaderQueue;
import org.json.JSONObject;

public class HomeTabManager implements BadgeTabLayout.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Names both the cache file under the app's files directory and the bundled asset that the
     * config is read from.
     */
    private static final String TABS_CONFIG_KEY = "home_bottom_tabs";
    /**
     * Preferences key of a JSON object that maps a tab id to the badge version the user dismissed.
     */
    private static final String BADGE_HISTORY_KEY = "home_bottom_tabs_badge_click_hisory";

    /**
     * Matches only a home URL on the fixed mobile host with one path segment and an optional
     * trailing slash; group 2 is that segment, used as a tab id.
     */
    private static final String HOME_URL_REGEX = "^https?://m\\.carhire\\.(com|cn)\\.example/([^/]+)/?$";
    private static final Pattern HOME_URL_PATTERN = Pattern.compile(HOME_URL_REGEX);

    /**
     * Tab view ids are the config index plus this value, so the first config entry gets id 1.
     */
    public static final int DEFAULT_TAB_VIEW_ID = 1;

    /**
     * Set once under the class lock; volatile makes the double-checked read in getInstance see a
     * fully built object.
     */
    private volatile static HomeTabManager instance;

    public BadgeTabLayout tabLayout;
    public ConstraintLayout badgeLayout;
    public JSONObject badgeHistory;
    public HomeActivity activity;
    /**
     * Id of the checked tab, copied from its config entry in selectTab; it is search until a tab
     * has been selected.
     */
    public String currentTabId = "search";
    /**
     * Set by ConfigResponseCallback on every non-null reply and read by isConfigExpired.
     */
    public long lastFetchTime;

    /**
     * Fragment last shown by selectTab or rebuilt by refreshTabTitles; the lifecycle callbacks and
     * getActiveFragment read it.
     */
    private Fragment currentFragment;
    public FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks;
    public TabConfig config;
    /**
     * Config from the server with a different version; it replaces config only at the start of the
     * next renderTabs, so tabs already drawn keep the old one.
     */
    private TabConfig pendingConfig = null;
    /**
     * configLoaded turns true when the first fetchConfig has finished, whatever its result.
     */
    private boolean configLoaded;
    /**
     * True from fetchConfig until its completion runs on the UI thread, so addOnLoadedCallback
     * does not start a second fetch.
     */
    private boolean fetching;
    private final List<Runnable> loadedCallbacks = new ArrayList<>();

    /**
     * Tab fragments keyed by the tab item's getUrl(), the same string used as their
     * FragmentManager tag.
     */
    public ArrayMap<String, Fragment> fragmentsByTag = new ArrayMap<>();
    /**
     * View id of the checked tab; renderTabs checks it again after a rebuild and falls back to the
     * first tab.
     */
    public int selectedViewId = DEFAULT_TAB_VIEW_ID;

    private HomeTabManager() {
    }

    public static HomeTabManager getInstance() {
        if (instance == null) {
            synchronized (HomeTabManager.class) {
                if (instance == null) {
                    instance = new HomeTabManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-level bridge that lets ConfigResponseCallback use the private version comparison.
     */
    static boolean hasVersionChanged(HomeTabManager manager, String version1, String version2) {
        return manager.versionsDiffer(version1, version2);
    }

    /**
     * Lets ConfigResponseCallback set the private pending config, which renderTabs takes in later.
     */
    static void setPendingConfig(HomeTabManager manager, TabConfig config) {
        manager.pendingConfig = config;
    }

    /**
     * Each tab view carries its TabItem as the view tag, set in renderTabs; null is returned for
     * any other view or tag.
     */
    public static TabItem getTabItem(BadgeTabView tabView) {
        if (tabView == null) return null;
        Object tag = tabView.getTag();
        if (tag instanceof TabItem) return (TabItem) tag;
        return null;
    }


    /**
     * Two URLs count as the same page when their paths are equal and both hosts end in the fixed
     * mobile domain pattern, so scheme, query and subdomain are ignored and the same path under
     * two subdomains matches. An empty URL or host gives false.
     */
    public static boolean isSameUrl(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) return false;
        try {
            Uri a = Uri.parse(url1);
            Uri b = Uri.parse(url2);
            if (!TextUtils.equals(a.getPath(), b.getPath())) {
                return false;
            }
            String hostA = a.getHost();
            String hostB = b.getHost();
            if (TextUtils.isEmpty(hostA) || TextUtils.isEmpty(hostB)) {
                return false;
            }
            return hostA.matches(".*\\.carhire\\.(com|cn)\\.example$") &&
                    hostB.matches(".*\\.carhire\\.(com|cn)\\.example$");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For example, a home-host URL whose path is /account/ yields account, while a deeper path
     * such as /a/b or another host yields null.
     */
    public static String extractTabIdFromUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        String trimmedUrl = url.trim();
        Matcher matcher = HOME_URL_PATTERN.matcher(trimmedUrl);

        if (matcher.matches()) {
            return matcher.group(2);
        }

        return null;
    }

    /**
     * The id home always maps to the first child, whatever its tag; any other id must equal a tab
     * item's tabId exactly.
     */
    public static BadgeTabView findTabView(String tabId) {
        if (TextUtils.isEmpty(tabId) || getInstance() == null || getInstance().tabLayout == null) {
            return null;
        }
        ViewGroup tabHost = getInstance().tabLayout;
        int tabCount = tabHost.getChildCount();
        if (tabCount <= 0) return null;
        if ("home".equals(tabId)) {
            return (BadgeTabView) tabHost.getChildAt(0);
        }
        for (int i = 0; i < tabCount; i++) {
            BadgeTabView childAt = (BadgeTabView) tabHost.getChildAt(i);
            TabItem tabItem = getTabItem(childAt);
            if (tabItem == null) continue;
            if (tabId.equals(tabItem.tabId)) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Compares the URL's extracted tab id with each tab case-insensitively and stores the URL in
     * the matching item's cachedTitle; a URL not in the home form gives null.
     */
    public static BadgeTabView findTabViewByUrl(String url) {
        if (TextUtils.isEmpty(url) || getInstance() == null || getInstance().tabLayout == null) {
            return null;
        }
        ViewGroup tabHost = getInstance().tabLayout;
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            BadgeTabView childAt = (BadgeTabView) tabHost.getChildAt(i);
            TabItem tabItem = getTabItem(childAt);
            if (tabItem == null) continue;
            String tabId = extractTabIdFromUrl(url);
            if (tabId == null) continue;
            if (tabId.equalsIgnoreCase(tabItem.tabId)) {
                tabItem.cachedTitle = url;
                return childAt;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no tab view matches.
     */
    public static int getTabViewId(String tabId) {
        BadgeTabView b = findTabView(tabId);
        if (b == null) return -1;
        return b.getId();
    }

    /**
     * Besides removing the badge preference, this deletes the cached config file, so the next
     * readConfig falls back to the bundled asset.
     */
    public static void clearBadgeHistory() {
        File configFile = getConfigFile();
        if (configFile.exists()) {
            configFile.delete();
        }
        PrefsUtils.remove(BADGE_HISTORY_KEY);
    }

    /**
     * 切换host之后清空tab模型: the cached config and badge history are deleted and the held configs
     * dropped, so the next read starts again from the bundled asset.
     */
    public static void reset() {
        clearBadgeHistory();
        HomeTabManager manager = getInstance();
        manager.config = null;
        manager.pendingConfig = null;
        manager.lastFetchTime = 0;
    }

    public static File getConfigFile() {
        return new File(AppContextHolder.getContext().getFilesDir(), TABS_CONFIG_KEY);
    }

    /**
     * Shows the fragment of the tab with the given view id and hides every other known fragment in
     * one transaction. Returns false when the view has no tab item, when no fragment exists for
     * its URL, or when that fragment is already current.
     */
    public boolean selectTab(int selectedViewId) {
        TabItem tabItem = getTabItem(tabLayout.findViewById(selectedViewId));//找漏:tabLayout是否为null未判定
        if (tabItem == null) return false;

        String tagId = tabItem.getUrl();
        FragmentManager manager = activity.getSupportFragmentManager();
        // An empty map, as after clearTabViews or on a fresh instance, is refilled from the
        // manager's tagged fragments so that the hide loop below covers them.
        if (fragmentsByTag.isEmpty()) {
            List<Fragment> fragments = manager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && !TextUtils.isEmpty(fragment.getTag())) {
                    fragmentsByTag.put(fragment.getTag(), fragment);
                }
            }
        }
        Fragment fragment = fragmentsByTag.get(tagId);
        if (fragment == null) {
            fragment = manager.findFragmentByTag(tagId);
        }
        if (fragment == null) return false;
        if (fragment == currentFragment) return false;

        // Read before the transaction: show() on a fragment that was not hidden changes nothing
        // and so raises no onHiddenChanged(false), which is therefore sent directly.
        boolean hidden = fragment.isHidden();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentsByTag.size(); i++) {
            Fragment valueAt = fragmentsByTag.valueAt(i);
            if (valueAt == fragment) continue;
            transaction.hide(valueAt);
        }
        if (!hidden) {
            fragment.onHiddenChanged(false);
        }

        currentFragment = fragment;
        this.selectedViewId = selectedViewId;
        currentTabId = tabItem.tabId;

        transaction.show(fragment);
        // Committed at once, allowing state loss, so the fragment is already shown when TabEvent
        // and onTabClick run.
        transaction.commitNowAllowingStateLoss();
        TabEvent.post(currentTabId);
        if (fragment instanceof TabListener) {
            ((TabListener) fragment).onTabClick(tabItem);
        }
        return true;
    }

    /**
     * Binds the manager to a new activity and clears currentFragment; badge history is loaded from
     * preferences, and a missing or unparsable value gives an empty object.
     */
    public HomeTabManager init(HomeActivity activity) {
        currentFragment = null;
        this.activity = activity;
        tabLayout = activity.findViewById(R.id.home_tab_layout);
        badgeLayout = activity.findViewById(R.id.home_tab_badge_layout);
        String badgeHistoryStr = PrefsUtils.getString(BADGE_HISTORY_KEY, null);
        try {
            badgeHistory = new JSONObject(badgeHistoryStr);
        } catch (Exception e) {
            badgeHistory = new JSONObject();
        }

        return this;
    }

    /**
     * Runs the callback on the main thread once a config fetch has finished, at once if one already
     * has. With no fetch running, one is started.
     */
    public void addOnLoadedCallback(Runnable callback) {
        if (configLoaded) {
            callback.run();
            return;
        }
        loadedCallbacks.add(callback);
        if (!fetching) {
            fetchConfig(null);
        }
    }

    /**
     * Runs the optional render action on the calling thread, then on the UI thread marks loading
     * as done and runs each queued callback once; the list is copied and cleared first, so it is
     * already empty when the callbacks run.
     */
    private void onConfigLoaded(Runnable loadWebBottomTabView) {
        if (loadWebBottomTabView != null) {
            loadWebBottomTabView.run();
        }
        ThreadUtils.runOnUiThread(() -> {
            fetching = false;
            configLoaded = true;
            List<Runnable> callbacks = new ArrayList<>(loadedCallbacks);
            loadedCallbacks.clear();
            for (Runnable callback : callbacks) {
                callback.run();
            }
        });
    }

    /**
     * Reads the held config on a worker thread, because getConfig(false) may read the cache file,
     * and sends its version with the request, or an empty string when there is none.
     * onConfigLoaded runs when the request finishes, whatever the outcome.
     */
    public void fetchConfig(Runnable loadWebBottomTabView) {
        fetching = true;
        ThreadUtils.execute(() -> {
            TabConfig current = getConfig(false);
            String ver = current == null || TextUtils.isEmpty(current.version) ? "" : current.version;
            ZApiClient.getService().loadHomeBottomTabsConfig(ver).enqueue(new ConfigResponseCallback(this, null, () -> onConfigLoaded(loadWebBottomTabView)));
        });
    }

    /**
     * Writes the config as Gson JSON to the cache file; returns false if serializing or writing
     * fails.
     */
    public boolean saveConfig(TabConfig config) {
        try {
            String json = new Gson().toJson(config);
            return FileWriteUtils.writeString(getConfigFile(), json);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCheckedChanged(BadgeTabLayout tabLayout, int newCheckedId) {
        if (newCheckedId == -1) return;
        selectTab(newCheckedId);
        for (int i = 0, n = tabLayout.getChildCount(); i < n; i++) {//找漏:tabLayout是否为null未判定
            BadgeTabView tabView = (BadgeTabView) tabLayout.getChildAt(i);
            int tabViewId = tabView.getId();
            boolean isCurrent = newCheckedId == tabViewId;
            TabItem tabItem = getTabItem(tabView);
            if (tabItem == null) continue;
            TextView textView = tabView.getTextView();
            TextPaint paint = textView.getPaint();
            // Only the checked tab's title is bold, and the rest of the loop body deals with the
            // checked tab alone.
            paint.setFakeBoldText(isCurrent);

            if (!isCurrent) continue;
            // A dismissible badge is removed and its version recorded, so addBadge skips it until
            // the config brings a different version. The badge image has the same id as the tab
            // view.
            if (tabItem.isBadgeHidden()) {
                View view = badgeLayout.findViewById(tabViewId);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    saveBadgeHistory(tabItem.tabId, tabItem.version);
                }
            }
            if (tabView.isClickable()) {
                EventReporter.trackEvent(
                        activity, "tab_" + tabItem.tabId, "click");
            }

        }
    }

    /**
     * Draws the tab's badge icon above the bar unless the badge is dismissible and the recorded
     * dismissal matches this version; in every other case the tab's old record is dropped first.
     */
    private void addBadge(TabItem tabItem, int index, int size, BadgeTabView tabView) {
        if (tabItem.isBadgeHidden() && TextUtils.equals(
                badgeHistory.optString(tabItem.tabId),
                tabItem.version)) {
            return;
        } else {
            // Putting null removes the tab's key from the JSON object, so an older dismissal no
            // longer hides a new badge.
            saveBadgeHistory(tabItem.tabId, null);
        }

        Bitmap bitmap = decodeBase64Bitmap(tabItem.badgeIcon);
        if (bitmap != null) {
            ConstraintLayout.LayoutParams guidelineParams =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
            guidelineParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;

            Guideline guideline = new Guideline(activity);
            // Guideline ids are (index + 1) * 100, e.g. 100 and 200, which differ from the tab ids
            // that badge images reuse when there are fewer than 100 tabs.
            guideline.setId((index + 1) * 100);
            badgeLayout.addView(guideline, guidelineParams);
            // The guideline sits at the centre of the tab's slot: index 1 of 4 gives 1.5 / 4 =
            // 0.375 of the width. The slot count is the whole config list, skipped entries
            // included.
            guideline.setGuidelinePercent((index + 0.5f) / size);

            // The bitmap is drawn at a third of its pixel size, taken as dp, so a 90 × 60 px image
            // becomes 30 × 20 dp.
            int width = DensityUtils.dp2px(bitmap.getWidth() / 3f);
            int height = DensityUtils.dp2px(bitmap.getHeight() / 3f);
            ConstraintLayout.LayoutParams badgeParams =
                    new ConstraintLayout.LayoutParams(width, height);
            // The badge's left edge is placed at the guideline, so it starts at the tab's
            // horizontal centre.
            badgeParams.leftToRight = guideline.getId();

            ImageView imageView = new ImageView(activity);
            // Given the tab view's id so that onCheckedChanged can find this image in badgeLayout.
            imageView.setId(tabView.getId());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            badgeLayout.addView(imageView, badgeParams);
            imageView.setImageBitmap(bitmap);
        }
    }


    /**
     * Returns the cached file config unless the asset has the same version, in which case the
     * asset is returned. With no usable file the asset is returned, and with neither one it
     * throws.
     */
    private TabConfig readConfig(@NonNull File configFile) {
        String content = FileUtils.readText(
                configFile, "utf-8");
        TabConfig fileTabConfig = null;
        if (!TextUtils.isEmpty(content)) {
            // An unparsable cache file leaves fileTabConfig null, so the asset is used.
            try {
                fileTabConfig = new Gson().fromJson(content, TabConfig.class);
            } catch (Exception ignored) {
            }
        }
        String contentFromAssets = AssetConfigUtils.readAsset(TABS_CONFIG_KEY);
        TabConfig tabConfigFromAssets = null;
        if (!TextUtils.isEmpty(contentFromAssets)) {
            tabConfigFromAssets = new Gson().fromJson(contentFromAssets, TabConfig.class);
        }
        if (fileTabConfig != null) {
            if (tabConfigFromAssets != null && !versionsDiffer(tabConfigFromAssets.version, fileTabConfig.version)) {
                fileTabConfig = tabConfigFromAssets;
            }
            return fileTabConfig;
        }

        if (tabConfigFromAssets != null) return tabConfigFromAssets;
        throw new NullPointerException("The content of assets/" + TABS_CONFIG_KEY + " may be null");
    }

    /**
     * Removes every tab view and badge, empties the fragment map without removing the fragments
     * from the FragmentManager, and resets WebViewLoaderQueue's instance.
     */
    public void clearTabViews() {
        tabLayout.removeAllViews();
        tabLayout.clearCheck();
        badgeLayout.removeAllViews();
        fragmentsByTag.clear();
        WebViewLoaderQueue.getInstance().reset();
    }

    /**
     * The lifecycle callbacks are unregistered from the old activity while it is still referenced;
     * after this the view and activity fields stay null until init runs again.
     */
    public void release() {
        clearTabViews();
        if (lifecycleCallbacks != null) {
            activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        }
        activity = null;
        tabLayout = null;
        badgeLayout = null;
        currentFragment = null;
        badgeHistory = null;
        selectedViewId = DEFAULT_TAB_VIEW_ID;
    }

    public BadgeTabView getCheckedTabView() {
        if (tabLayout != null) {
            int badgeTabViewId = tabLayout.getCheckedBadgeTabViewId();
            // Ids below 1 fall back to the first tab's id.
            if (badgeTabViewId < DEFAULT_TAB_VIEW_ID) {
                badgeTabViewId = DEFAULT_TAB_VIEW_ID;
            }
            return tabLayout.findViewById(badgeTabViewId);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof BadgeTabView) {
            BadgeTabView tabView = (BadgeTabView) v;
            if (tabView != null && tabView.isChecked()) {
                return;
            }
            TabItem tabItem = getTabItem(tabView);
            if (tabItem == null) return;
            AppLinkRouter.openLinkOrIntent(
                    v.getContext(), tabItem.url, false);
        }
    }

    /**
     * With allowLoadAsync false, a null config is read from the file or asset on the calling
     * thread; with true, the held config is returned as it is, possibly null.
     */
    public TabConfig getConfig(boolean allowLoadAsync) {
        if (config == null && !allowLoadAsync) {
            config = readConfig(getConfigFile());
        }
        return config;
    }

    /**
     * With fromCurrent set and no current fragment yet, the checked tab's fragment is looked up by
     * its URL, and null comes back if none is found; in every other case currentFragment is
     * returned.
     */
    public Fragment getActiveFragment(boolean fromCurrent) {
        if (fromCurrent) {
            Fragment found = currentFragment;
            if (found != null) return found;
            if (fragmentsByTag != null && !fragmentsByTag.isEmpty()) {
                TabItem item = getTabItem(getCheckedTabView());
                if (item != null) {
                    found = fragmentsByTag.get(item.getUrl());
                }
                return found;
            }
        }
        return currentFragment;
    }

    /**
     * Rebuilds the whole tab bar from the config after taking in any pending config, then checks
     * the saved tab.
     */
    public void renderTabs() {
        clearTabViews();
        if (hasPendingConfig()) {
            config = pendingConfig;
            pendingConfig = null;
        }
        TabConfig tabConfig = getConfig(false);
        // An unparsable colour is logged, and the layout keeps its background.
        if (!TextUtils.isEmpty(tabConfig.barBackgroundColor)) {
            try {
                int color = Color.parseColor(tabConfig.barBackgroundColor);
                this.tabLayout.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // When a PopupFlutterFragment resumes or stops, the current tab's fragment is told it is
        // hidden or visible again. The callbacks of an earlier render are replaced.
        if (lifecycleCallbacks != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        }
        fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentResumed(fm, f);
                if (currentFragment == null) {
                    return;
                }
                if (f instanceof PopupFlutterFragment) {
                    if (currentFragment instanceof MainFlutterFragment) {
                        ((MainFlutterFragment) currentFragment).onVisibilityChanged(false);
                    } else if (currentFragment instanceof OtherHomeWebFragment) {
                        ((OtherHomeWebFragment) currentFragment).onVisibilityChanged(false);
                    }
                }
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStopped(fm, f);
                if (currentFragment == null) {
                    return;
                }
                if (f instanceof PopupFlutterFragment) {
                    if (currentFragment instanceof MainFlutterFragment) {
                        ((MainFlutterFragment) currentFragment).onVisibilityChanged(true);
                    } else if (currentFragment instanceof OtherHomeWebFragment) {
                        ((OtherHomeWebFragment) currentFragment).onVisibilityChanged(true);
                    }
                }
            }
        }, true);
        Fragment fragment;
        BadgeTabView tabView = null;
        for (int i = 0, n = tabConfig.tabs.size(); i < n; i++) {
            TabItem tab = tabConfig.tabs.get(i);
            // Entries without a tabId are skipped, but view ids still follow the config index, so
            // they can have gaps.
            if (TextUtils.isEmpty(tab.tabId)) continue;

            tabView = (BadgeTabView) LayoutInflater.from(activity).inflate(
                    R.layout.item_home_bottom_tabview, tabLayout, false);
            tabView.setId(i + DEFAULT_TAB_VIEW_ID);
            tabView.setTag(tab);
            RelativeLayout.LayoutParams iconLp =
                    (RelativeLayout.LayoutParams) tabView.getIconView().getLayoutParams();
            //  找漏:宽高设置没有全局常量统一管理吧
            iconLp.width = DensityUtils.dp2px(30);
            iconLp.height = DensityUtils.dp2px(30);
            tabView.getIconView().setLayoutParams(iconLp);
            String defaultTitle = null;
            String defaultTabUrl = AppLinkRouter.getPageUrl(tab.tabId);
            int iconId = 0;
            int webViewId = R.id.wv_home;
            switch (tab.tabId) {
                case "home":
                    iconId = R.drawable.selector_icon_home;
                    defaultTitle = activity.getString(R.string.app_home);
                    webViewId = R.id.home_webview;
                    break;
                case "account":
                    iconId = R.drawable.selector_icon_account;
                    defaultTitle = activity.getString(R.string.app_account);
                    break;
            }
            // A localized title wins; without one, the built-in home or account title is written
            // back to tab.title, and any other tab gets null.
            String languageTitle = tab.getLocalizedTitle();
            if (TextUtils.isEmpty(languageTitle)) {
                tab.title = defaultTitle;
            } else {
                defaultTitle = languageTitle;
            }

            // An empty URL takes the router's default page for the tab id, and a given URL has its
            // host replaced by the router.
            if (TextUtils.isEmpty(tab.url)) {
                tab.url = defaultTabUrl;
            } else {
                tab.url = AppLinkRouter.replaceHost(tab.url);
            }
            // With urlOpen 1, a click on the tab opens its URL through onClick instead of checking
            // the tab.
            if ("1".equals(tab.urlOpen)) {
                tabView.setCheckedOnClick(false);
                tabView.setOnClickListener(this);
            }
            TextView textView = tabView.getTextView();
            textView.setText(defaultTitle);
            int normalColor, selectedColor;
            // An unparsable normal colour falls back to the resource colour selector, and an
            // unparsable selected colour reuses the normal one. Pressed and selected states share
            // the selected colour.
            try {
                normalColor = Color.parseColor(tab.titleColor);
                try {
                    selectedColor = Color.parseColor(tab.titleSelectedColor);
                } catch (Exception e) {
                    selectedColor = normalColor;
                }
                textView.setTextColor(new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                }, new int[]{
                        selectedColor, selectedColor, normalColor
                }));
            } catch (Exception e) {
                ColorStateList colorStateList = ContextCompat.getColorStateList(activity, R.color.selector_color_home_tab);
                textView.setTextColor(colorStateList);
            }
            ImageView iconView = tabView.getIconView();
            // A decodable base64 icon takes priority, and its selected image is optional; without
            // one, only home and account have a built-in icon.
            Bitmap bitmap = decodeBase64Bitmap(tab.icon);
            if (bitmap != null) {
                Bitmap selectedBitmap = decodeBase64Bitmap(tab.selectedIcon);
                StateListDrawable stateListDrawable = new StateListDrawable();
                if (selectedBitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(activity.getResources(), selectedBitmap);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, d);
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, d);
                }

                stateListDrawable.addState(new int[]{}, new BitmapDrawable(activity.getResources(), bitmap));
                iconView.setImageDrawable(stateListDrawable);
            } else if (iconId != 0) {
                tabView.getIconView().setImageResource(iconId);
            }

            String tagId = tab.getUrl();

            // An existing fragment for this URL is reused. Otherwise an in-app route gets a
            // Flutter fragment and a network URL gets a web fragment, and any other tab is skipped
            // with no view or badge.
            fragment = fragmentsByTag.get(tagId);
            if (fragment == null) {
                fragment = fragmentManager.findFragmentByTag(tagId);
            }
            if (fragment == null) {
                fragment = createTabFragment(tab);
                if (fragment == null) {
                    if (!URLUtil.isNetworkUrl(tab.url)) {
                        continue;
                    }
                    fragment = OtherHomeWebFragment.newInstance(tab.url, webViewId, tab.tabId, " ", true);
                }
                transaction.add(R.id.home_content_layout, fragment, tagId);
            }
            fragmentsByTag.put(tagId, fragment);
            addBadge(tab, i, tabConfig.tabs.size(), tabView);
            tabLayout.addView(tabView);
            EventReporter.trackEvent(
                    activity, "tab_" + tab.tabId, "show");
        }
        // Fragments still in the manager whose tags this config no longer uses are removed in the
        // same transaction.
        if (!fragmentManager.getFragments().isEmpty()) {
            ArrayList<String> keys = new ArrayList<>(fragmentsByTag.keySet());
            List<String> cacheKeys = new ArrayList<>();
            for (Fragment cache : fragmentManager.getFragments()) {
                cacheKeys.add(cache.getTag());
            }
            cacheKeys.removeAll(keys);
            for (int i = 0, n = cacheKeys.size(); i < n; i++) {
                String tagId = cacheKeys.get(i);
                Fragment f = fragmentManager.findFragmentByTag(tagId);
                Objects.requireNonNull(f);
                transaction.remove(f);
            }

        }
        transaction.commitNowAllowingStateLoss();
        // Receives the last inflated tab view, which stays null when no config entry has a tab id.
        com.draravan.mobile.util.AppUtils.attachFunTestEntrance(tabView);
        // Set before the check below, so that check reaches onCheckedChanged in the same way as a
        // tap.
        tabLayout.setOnCheckedChangeListener(this);
        BadgeTabView selectedTabView = tabLayout.findViewById(selectedViewId);
        // The saved id may belong to a skipped or dropped tab; the first tab is checked instead.
        if (selectedTabView == null && tabLayout.getChildCount() > 0) {
            selectedTabView = (BadgeTabView) tabLayout.getChildAt(0);
        }
        if (selectedTabView != null) {
            selectedTabView.setChecked(true);
        }

    }

    public boolean hasPendingConfig() {
        return pendingConfig != null;
    }


    /**
     * Expects a value in data-URI form and decodes the text after the first comma; null input, no
     * comma, bad base64 or undecodable bytes all give null.
     */
    private Bitmap decodeBase64Bitmap(String base64) {
        try {
            String[] split = base64.split(",");
            byte[] bytes = Base64.decode(split[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when any dot-separated part differs as an integer, so it reports change, not
     * which side is newer; a lower remote version also counts as changed. A missing version reads
     * as "".
     */
    private boolean versionsDiffer(String version1, String version2) {
        // An empty or missing version splits into a single empty part.
        String[] version1s = (version1 == null ? "" : version1).split("\\.");
        String[] version2s = (version2 == null ? "" : version2).split("\\.");
        // For example, 1.10 against 1.9 compares 10 with 9 and returns true.
        for (int i = 0, n = Math.max(version1s.length, version2s.length); i < n; i++) {
            // A part missing from either side counts as 0, e.g. "1.2.5" against "1.2" gives true.
            if ((i < version1s.length ? NumberUtils.toInt(version1s[i]) : 0) != (i < version2s.length ? NumberUtils.toInt(version2s[i]) : 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null version drops the tab's entry, and an object left empty removes the preference
     * instead of storing an empty object.
     */
    private void saveBadgeHistory(String tabId, String version) {
        try {
            badgeHistory.put(tabId, version);
            if (badgeHistory.length() > 0) {
                PrefsUtils.putString(BADGE_HISTORY_KEY, badgeHistory.toString());
            } else {
                PrefsUtils.remove(BADGE_HISTORY_KEY);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Expired when there is no config, or when the last non-null reply is more than 30 seconds
     * old.
     */
    public boolean isConfigExpired() {
        return config == null || System.currentTimeMillis() - lastFetchTime > 30000L;
    }

    /**
     * Titles change only where a localized title exists, and tabs are walked from last to first.
     */
    public void refreshTabTitles(LanguageSelector selector) {
        int size = tabLayout.getChildCount();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = null;
        // the checked tab's Flutter fragment is replaced after the loop
        TabItem checkedFlutterItem = null;
        // Only tabs where tabView.isCheckedOnClick() is true get their fragments refreshed. Web fragments reload
        // in place, while Flutter fragments are rebuilt and added hidden so the visible tab does
        // not change.
        for (int i = size - 1; i >= 0; i--) {
            BadgeTabView tabView = (BadgeTabView) tabLayout.getChildAt(i);
            TabItem tabItem = getTabItem(tabView);
            if (tabItem == null) continue;
            String localizedTitle = tabItem.getLocalizedTitle();
            if (!TextUtils.isEmpty(localizedTitle)) {
                TextView textView = tabView.getTextView();
                textView.setText(localizedTitle);
            }
            if (!tabView.isCheckedOnClick()) continue;
            String tagId = tabItem.getUrl();
            Fragment fragment = fragmentsByTag.get(tagId);
            if (fragment == null) {
                fragment = fragmentManager.findFragmentByTag(tagId);
            }
            if (fragment instanceof OtherHomeWebFragment) {
                OtherHomeWebFragment webFragment = (OtherHomeWebFragment) fragment;
                webFragment.updateTitle(localizedTitle);
                webFragment.load(true);
            } else if (fragment instanceof MainFlutterFragment) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                // The checked tab's Flutter fragment is handled after the loop, because it
                // replaces currentFragment and must stay visible.
                if (tabView.isChecked()) {
                    checkedFlutterItem = tabItem;
                } else {
                    transaction.remove(fragment);
                    Fragment flutterFragment = createTabFragment(tabItem);
                    transaction.add(R.id.home_content_layout, flutterFragment, tagId).hide(flutterFragment);
                    fragmentsByTag.put(tagId, flutterFragment);
                }
            }
        }
        if (transaction != null) {
            if (checkedFlutterItem != null) {
                // currentFragment is taken to be the checked tab's fragment; the new one is added
                // without hide, so it stays shown, and it becomes current.
                transaction.remove(currentFragment);
                Fragment flutterFragment = createTabFragment(checkedFlutterItem);
                transaction.add(R.id.home_content_layout, flutterFragment, checkedFlutterItem.getUrl());
                fragmentsByTag.put(checkedFlutterItem.getUrl(), flutterFragment);
                currentFragment = flutterFragment;
            }
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Returns a Flutter fragment only for a non-network URL whose first two path segments are main
     * and then home, search or account, such as the path /main/search. http and https URLs and any
     * other route give null, and renderTabs then uses a web fragment or skips the tab.
     */
    private Fragment createTabFragment(TabItem tabItem) {
        if (URLUtil.isNetworkUrl(tabItem.url)) {
            return null;
        }
        try {
            List<String> pathSegments = Uri.parse(tabItem.url).getPathSegments();
            if (pathSegments.size() >= 2) {
                String ns = pathSegments.get(0);
                String rt = pathSegments.get(1);
                if (TextUtils.equals(ns, "main")) {
                    switch (rt) {
                        case "home":
                        case "search":
                        case "account":
                            return MainFlutterFragment.newInstance(tabItem.url);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}
