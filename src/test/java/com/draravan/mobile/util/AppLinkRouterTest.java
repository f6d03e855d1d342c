/*
 * Tests AppLinkRouter and LinkActivity under Robolectric. link() starts LinkActivity with a VIEW
 * intent and an optional origin extra. started() drains the main looper, then pops started intents
 * until one for the wanted class appears, treating an intent with no component as one that leaves
 * the app. Routes are checked from a cold start, where the launcher runs and the link is kept in
 * preferences, into a running home's tab, through short-link hosts, native paths and custom tabs.
 * The pure URL helpers are covered too: host replacement, top bar arguments and login URLs.
 */
package com.draravan.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import com.app.common.util.PrefsUtils;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.m.feature.browser.BrowserActivity;
import com.draravan.m.feature.browser.MultiBrowserActivity;
import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.feature.home.MainActivity;
import com.draravan.m.feature.launch.LauncherActivity;
import com.draravan.m.feature.link.LinkActivity;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.scan.QRCodeActivity;

import io.flutter.MainFlutterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLinkRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HomeTabManager.reset();
        ReflectionHelpers.setStaticField(HomeTabManager.class, "instance", null);
    }

    /** The next activity the app started of that class, or outside the app for null. */
    private Intent started(Class<?> cls) {
        // Idling first lets intents posted to the main looper be started before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Intents of other classes are popped and discarded, so a later call cannot find them; the
        // first match wins, and no match fails with an AssertionError.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() == null ? null : i.getComponent().getClassName();
            if (cls == null ? name == null : cls.getName().equals(name)) return i;
        }
        throw new AssertionError("not started: " + cls);
    }

    private Activity link(String data, String from) {
        // setClass makes the intent explicit, so LinkActivity is built with the link as its data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClass(app, LinkActivity.class);
        return Robolectric.buildActivity(LinkActivity.class, view.putExtra(LinkActivity.KEY_FROM, from)).setup().get();
    }

    @Test
    public void linkBeforeStartIsKeptAndOpenedByTheHomeAfterTheSplash() {
        link("draravan://url?link=https%3A%2F%2Fm.travelhub.example%2Fdeals", null);
        // With no home running, the decoded link is saved with link_from=default appended, since
        // no origin was passed, and the launcher starts.
        assertEquals("https://m.travelhub.example/deals?link_from=default", PrefsUtils.getString(LinkActivity.KEY_URL, null));
        started(LauncherActivity.class);

        // The home built after the splash opens the saved URL in the browser screen and removes
        // the key, so the link opens only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("https://m.travelhub.example/deals?link_from=default", started(BrowserActivity.class).getStringExtra("param_url"));
        assertFalse(PrefsUtils.contains(LinkActivity.KEY_URL));
    }

    @Test
    public void mainLinkOpensTheRunningHomeOnThatTab() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With a home already running, the path's last segment goes to it as the tab id, and
        // LinkActivity finishes.
        assertTrue(link("draravan://native.to/main/account", null).isFinishing());
        assertEquals("account", started(MainActivity.class).getStringExtra(HomeActivity.EXTRA_TAB_ID));
    }

    @Test
    public void shortLinkHostsReachLinkActivityAndTheirLinkParameterIsOpened() {
        // Querying with BROWSABLE and the app's package shows that the manifest's filters send
        // this host to LinkActivity.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://xyb3.adj.st/x"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        assertEquals(LinkActivity.class.getName(), app.getPackageManager().queryIntentActivities(web, 0).get(0).activityInfo.name);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link query parameter is decoded and opened; a URL whose ERCAppArg is multiplePage
        // opens the multi-page browser instead.
        AppLinkRouter.openLinkOrIntent(home, "https://xyb3.adj.st/x?link=https%3A%2F%2Fm.travelhub.example%2Fhelp", false);
        assertEquals("https://m.travelhub.example/help", started(BrowserActivity.class).getStringExtra("param_url"));
        AppLinkRouter.openLinkOrIntent(home, "https://m.travelhub.example/a?ERCAppArg=multiplePage", false);
        started(MultiBrowserActivity.class);
    }

    @Test
    public void nativeRoutesOpenTheScannerTheFlutterPageAndTheStore() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLinkRouter.openLink(home, "draravan://native.to/scanQR?referer=home");
        assertEquals("home", started(QRCodeActivity.class).getStringExtra(QRCodeActivity.EXTRA_REFERER));
        // A bare path is given the native scheme and host and handed to the Flutter page.
        AppLinkRouter.openLink(home, "/language");
        assertEquals("draravan://native.to/language", started(MainFlutterActivity.class).getStringExtra("param_url"));
        AppLinkRouter.openLink(home, "draravan://native.to/market");
        // With no store app installed, the market route leaves the app for the Play web page.
        assertEquals("play.google.com", started(null).getData().getHost());
    }

    @Test
    public void customTabsRequestOpensACustomTabAndWaitsForTheReturn() {
        Activity link = link("https://m.travelhub.example/help", LinkActivity.VALUE_CUSTOM_TABS);
        Intent tab = started(null);
        assertEquals("https://m.travelhub.example/help", tab.getDataString());
        // The session extra marks a custom tab intent, and LinkActivity stays open to wait for the
        // return.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertFalse(link.isFinishing());
    }

    @Test
    public void replaceHostSwapsTheMobileSiteHostOnlyWhenEnabled() {
        // A custom host is configured, but nothing is replaced until isReplaceHostEnabled is true.
        PrefsUtils.putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM);
        PrefsUtils.putString(NetworkEnvironment.KEY_CUSTOM_HOST, "http://127.0.0.1:8080");
        assertEquals("https://m.travelhub.example/deals", AppLinkRouter.replaceHost("https://m.travelhub.example/deals"));
        PrefsUtils.putBoolean("isReplaceHostEnabled", true);
        assertEquals("https://127.0.0.1:8080/deals", AppLinkRouter.replaceHost("https://m.travelhub.example/deals"));
        // The m_dev_app.php path and URLs on other hosts are left unchanged.
        assertEquals("https://m.travelhub.example/m_dev_app.php", AppLinkRouter.replaceHost("https://m.travelhub.example/m_dev_app.php"));
        assertEquals("https://m.other.example/deals", AppLinkRouter.replaceHost("https://m.other.example/deals"));
    }

    @Test
    public void topBarArgsAreReadCaseInsensitivelyAndTopBarRemoveIsAddedToPromotionPages() {
        // The lower-case ercapparg key is still read, and topBarStyle_CarPicker in its list gives
        // style 2; a URL without the argument gives 0.
        assertEquals(2, AppLinkRouter.getTopBarStyle("https://m.travelhub.example/?ercapparg=nogobackbtn,topBarStyle_CarPicker"));
        assertEquals(0, AppLinkRouter.getTopBarStyle("https://m.travelhub.example/"));
        assertTrue(AppLinkRouter.isBlueTopBar("https://m.travelhub.example/?ERCAppArg=topBarStyle_Blue"));
        // topBar_Remove becomes a new ERCAppArg, or goes first in an existing list ahead of its
        // values.
        assertEquals("https://a.tripguide.example/c/p/1?ERCAppArg=topBar_Remove",
                AppLinkRouter.addTopBarRemoveArg("https://a.tripguide.example/c/p/1"));
        assertEquals("https://a.tripguide.example/c/p/1?ERCAppArg=topBar_Remove,nogobackbtn",
                AppLinkRouter.addTopBarRemoveArg("https://a.tripguide.example/c/p/1?ERCAppArg=nogobackbtn"));
    }

    @Test
    public void loginUrlCarriesTheRedirectAndIsRecognised() {
        String login = AppLinkRouter.buildLoginUrl("https://m.travelhub.example/account");
        // The whole original URL is percent-encoded into redirect_url after the userlogin path on
        // the same host.
        assertEquals("https://m.travelhub.example/account/userlogin?redirect_url=https%3A%2F%2Fm.travelhub.example%2Faccount", login);
        assertTrue(AppLinkRouter.isUserLoginUrl(login));
        assertFalse(AppLinkRouter.isUserLoginUrl("https://m.other.example/account/userlogin"));
    }
}
