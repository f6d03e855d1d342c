/*
 * The home screen. onCreate renders the tabs through HomeTabManager and then handles the launch
 * intent, and onNewIntent does the same for intents sent to a running home. handleIntent first
 * selects a tab by id or by view id, then opens one link: either the stored deferred link or the
 * URL extra. Main page links select a tab here, and other links go to AppLinkRouter. The tab
 * config is refreshed on resume when it has expired, and only the home that holds the manager
 * releases it.
 */
package com.draravan.m.feature.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.m.common.App;
import com.draravan.m.feature.link.LinkActivity;
import com.draravan.m.feature.locale.LanguageSelector;
import com.draravan.m.lib.R;
import com.draravan.m.update.UpdateManager;
import com.draravan.mobile.util.AppLinkRouter;
import com.mutou.badgetab.BadgeTabView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 首页: bottom tabs from HomeTabManager, one fragment per tab. The intents below all target the
 * app's main activity class, a subclass of this one.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The URL extra is removed when it is read, while the tab and menu extras stay on the intent.
     */
    public static final String EXTRA_TAB_ID = "tab_id";
    public static final String EXTRA_MENU_ID = "menu_id";
    public static final String EXTRA_URL = "param_url";
    public static final String EXTRA_SHOW_NEND_VIEW = "show_nend_view_on_first_tab_resume";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, App.getInstance().appConfig.getMainActivityClass());
        // An existing home is brought to the front instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createTabIntent(Context context, String tabId) {
        return createIntent(context).putExtra(EXTRA_TAB_ID, tabId);
    }

    /**
     * @param menuId view id of the tab, see HomeTabManager.getTabViewId
     */
    public static Intent createMenuIntent(Context context, int menuId) {
        return createIntent(context).putExtra(EXTRA_MENU_ID, menuId);
    }

    public static Intent createUrlIntent(Context context, String url) {
        return createIntent(context).putExtra(EXTRA_URL, url);
    }

    public static Intent createIntentWithFlag(Context context, boolean showNendViewOnFirstTabResume) {
        return createIntent(context).putExtra(EXTRA_SHOW_NEND_VIEW, showNendViewOnFirstTabResume);
    }

    /**
     * A fresh home in a new task, e.g. after the host was switched.
     */
    public static Intent createDefaultIntent(Context context) {
        Intent intent = new Intent(context, App.getInstance().appConfig.getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        // The tabs are rendered before the intent is handled, so the tab views it looks up already
        // exist.
        HomeTabManager.getInstance().init(this).renderTabs();
        handleIntent(getIntent());
        new UpdateManager(this).checkUpdate(new UpdateManager.UpdateListener() {
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so later getIntent calls see it instead of the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeTabManager manager = HomeTabManager.getInstance();
        // A newer config is only kept for the next renderTabs, so the visible tabs stay as they are.
        if (manager.isConfigExpired()) {
            // No callback is passed, so nothing here reacts when the fetch ends.
            manager.fetchConfig(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the register in onCreate, so the bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        HomeTabManager manager = HomeTabManager.getInstance();
        // A newer home may already hold the manager.
        if (manager.activity == this) {
            manager.release();
        }
        super.onDestroy();
    }

    /**
     * A tab id or a tab view id selects that tab. A link, the stored one first, is opened after.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A tab id takes priority, and the menu id is only read when there is none. Example:
        // tab_id "account" checks the view that HomeTabManager.findTabView returns for "account".
        String tabId = intent.getStringExtra(EXTRA_TAB_ID);
        if (!TextUtils.isEmpty(tabId)) {
            checkTab(HomeTabManager.findTabView(tabId));
        } else if (intent.hasExtra(EXTRA_MENU_ID)) {
            HomeTabManager manager = HomeTabManager.getInstance();
            // Without a tab layout, the menu id is dropped.
            if (manager.tabLayout != null) {
                checkTab(manager.tabLayout.findViewById(intent.getIntExtra(EXTRA_MENU_ID, HomeTabManager.DEFAULT_TAB_VIEW_ID)));
            }
        }
        // A link stored by LinkActivity takes the place of the URL extra, so only one of the two
        // is opened per intent.
        String link = LinkActivity.extractLink(this);
        if (TextUtils.isEmpty(link)) {
            link = intent.getStringExtra(EXTRA_URL);
            // Removed so that handling this same intent object again does not reopen the URL.
            intent.removeExtra(EXTRA_URL);
        }
        openLink(link);
    }

    /**
     * Checking the tab view makes HomeTabManager show its fragment.
     */
    private void checkTab(BadgeTabView tabView) {
        if (tabView != null) {
            tabView.setChecked(true);
        }
    }

    /**
     * A main page link (scheme://native.to/main/account) selects its tab here; routing it would
     * open home again. Any other link is routed without home.
     */
    private void openLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        List<String> segments = uri.getPathSegments();
        // A link with no scheme, or with the app's own scheme in any letter case, counts as an app
        // link.
        boolean ownLink = TextUtils.isEmpty(scheme) || AppLinkRouter.getAppScheme().equalsIgnoreCase(scheme);
        if (ownLink && segments.size() > 1 && "main".equals(segments.get(0))) {
            checkTab(HomeTabManager.findTabView(segments.get(1)));
        } else {
            AppLinkRouter.openLinkOrIntent(this, link, false);
        }
    }

    /**
     * Facebook's deferred link is stored before this is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Events on the bus are plain strings, and only the deferred-link one is handled.
        if (App.FB_DEFERRED_LINK.equals(event)) {
            openLink(LinkActivity.extractLink(this));
        }
    }

    /**
     * Posted after the app language changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(LanguageSelector selector) {
        HomeTabManager.getInstance().refreshTabTitles(selector);
    }
}
