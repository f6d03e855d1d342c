/*
 * Tests HomeTabManager, the singleton that holds MainActivity's bottom-tab config: which source
 * wins between the bundled asset, the saved file and the backend answer, how versions compare,
 * when a fetch expires, and how the tab bar and the visible page follow the config. A local
 * Backend serves the config path, and the app is pointed at it through the default shared
 * preferences. Because the manager keeps static state, tearDown stops the backend, calls reset and
 * clears the static instance, so every test starts again from the asset.
 */
package com.draravan.app.feature.home.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import backend.Backend;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.m.feature.home.MainActivity;
import com.draravan.m.feature.home.OtherHomeWebFragment;
import com.draravan.m.network.NetworkEnvironment;
import com.mutou.badgetab.BadgeTabLayout;
import com.mutou.badgetab.BadgeTabView;

import io.flutter.MainFlutterFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTabManagerTest {
    private Backend backend;

    @After
    public void tearDown() {
        // Only the first test starts a backend; in the others the field stays null.
        if (backend != null) backend.stop();
        HomeTabManager.reset();
        // The private static field is cleared by reflection as well as through reset(), so no
        // manager instance carries over into the next test.
        ReflectionHelpers.setStaticField(HomeTabManager.class, "instance", null);
    }

    private static String titles(MainActivity home) {
        // Tab titles are read in child order and joined with commas and no spaces, for example
        // "Home,Account".
        BadgeTabLayout bar = home.findViewById(com.draravan.m.lib.R.id.home_tab_layout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            s.append(i == 0 ? "" : ",").append(((BadgeTabView) bar.getChildAt(i)).getTextView().getText());
        }
        return s.toString();
    }

    /** The shown page: its class and tag; every other tab page is hidden. */
    private static String shownPage(MainActivity home) {
        // Fails the test if more than one fragment is visible; returns null when every fragment is
        // hidden.
        String shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isHidden()) continue;
            assertEquals(null, shown);
            shown = f.getClass().getSimpleName() + " " + f.getTag();
        }
        return shown;
    }

    @Test
    public void homeShowsTabsSwitchesPagesAndUsesANewerBackendConfigOnTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        // The fixture is read as UTF-8 from a path relative to the working directory and becomes
        // the body served for the config path.
        backend.answer("/v2/config/home_bottom_tabs", new String(Files.readAllBytes(Paths.get("scripts/data/3-tabs.json")), "UTF-8"));
        // commit() writes synchronously, so the custom host is already stored when MainActivity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM)
                .putString(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url()).commit();

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start still shows the two tabs of the local config, not the three of the
        // served answer.
        assertEquals("Home,Account", titles(first.get()));
        assertEquals("MainFlutterFragment draravan://native.to/main/home", shownPage(first.get()));
        HomeTabManager.findTabView("account").performClick();
        assertEquals("MainFlutterFragment draravan://native.to/main/account", shownPage(first.get()));

        // the resume fetched the newer config: saved, and rendered by the next home
        for (int i = 0; i < 100 && !HomeTabManager.getInstance().hasPendingConfig(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(HomeTabManager.getConfigFile().exists());
        // The first home is torn down completely before the second is built, as on a real restart.
        first.pause().stop().destroy();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // The second start renders the saved, newer config, and the tab key "account" still finds
        // a tab under the new titles.
        assertEquals("Explore,Deals,Me", titles(next.get()));
        HomeTabManager.findTabView("account").performClick();
        assertEquals("MainFlutterFragment draravan://native.to/main/account", shownPage(next.get()));

        // Index 2 is the third tab, whose page is a web fragment tagged with an https address.
        next.newIntent(HomeNavigator.getHomeIntentForTab(next.get(), 2));
        assertTrue(shownPage(next.get()).startsWith(OtherHomeWebFragment.class.getSimpleName() + " https://"));
    }

    @Test
    public void versionsDifferWhenAnyPartDiffersAMissingPartCountingAsZero() {
        HomeTabManager m = HomeTabManager.getInstance();
        // Parts are compared as numbers with a missing part taken as zero: "1.2.5" against "1.2"
        // compares 5 with 0 and differs, while "1.2.0" against "1.2" compares 0 with 0 and is
        // equal.
        assertTrue(HomeTabManager.hasVersionChanged(m, "1.2.5", "1.2"));
        assertTrue(HomeTabManager.hasVersionChanged(m, "1.2", "1.2.5"));
        // A null old version always counts as changed.
        assertTrue("a config without a version", HomeTabManager.hasVersionChanged(m, null, "1.0"));
        assertTrue(HomeTabManager.hasVersionChanged(m, "1.0.0", "1.1.0"));
        assertFalse(HomeTabManager.hasVersionChanged(m, "1.2.0", "1.2"));
    }

    @Test
    public void aConfigWhoseFirstTabIsSkippedChecksTheFirstShownTab() {
        HomeTabManager m = HomeTabManager.getInstance();
        TabConfig cached = m.getConfig(false);
        // Pointing the first tab elsewhere and raising the version above the asset's 1.0.0 makes
        // the saved file win; the home then skips that tab, showing and selecting only Account.
        cached.tabs.get(0).url = "draravan://native.to/other/home";
        cached.version = "1.0.1";
        m.saveConfig(cached);
        // Dropping the in-memory copy makes the next read choose between the asset and the saved
        // file again.
        m.config = null;

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Account", titles(home));
        assertEquals("MainFlutterFragment draravan://native.to/main/account", shownPage(home));
    }

    @Test
    public void cachedConfigIsUsedUnlessTheAssetHasItsVersionAndAFetchExpiresAfter30s() {
        HomeTabManager m = HomeTabManager.getInstance();
        // Nothing has been fetched yet, so the config counts as expired from the start.
        assertTrue(m.isConfigExpired());
        TabConfig cached = m.getConfig(false);
        assertEquals("1.0.0", cached.version);

        // With the version unchanged at 1.0.0 the asset wins and both tabs come back; only after
        // the bump to 1.0.1 does the one-tab file win.
        cached.tabs.remove(1);
        m.saveConfig(cached);
        m.config = null;
        assertEquals("asset of the same version", 2, m.getConfig(false).tabs.size());

        cached.version = "1.0.1";
        m.saveConfig(cached);
        m.config = null;
        assertEquals("newer cached file", 1, m.getConfig(false).tabs.size());

        // 29 s after the last fetch is still fresh and 31 s is expired, which places the limit at
        // 30 s.
        m.lastFetchTime = System.currentTimeMillis() - 29000;
        assertFalse(m.isConfigExpired());
        m.lastFetchTime = System.currentTimeMillis() - 31000;
        assertTrue(m.isConfigExpired());
    }
}
