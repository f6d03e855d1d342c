/*
 * Builds browser URLs through BrowserActivity's intent factory and appendTopbarArgs, parses them
 * back with AppUrlUtils.topbarCombination, and checks how a popup window created by a Page's
 * WebChromeClient routes links. The intent helper reads the URL from the param_url extra, so the
 * tests see it after BrowserActivity has rewritten it, without starting the activity.
 */
package com.draravan.m.feature.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import device.Page;

import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.util.AppUrlUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ERCAppArg URL argument: how the browser adds it and what the top bar makes of it; popup links it routes. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUrlTest {
    /**
     * Returns the URL BrowserActivity would load for url, taken from the intent it builds.
     */
    private static String opened(String url) {
        return BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), url).getStringExtra("param_url");
    }

    @Test
    public void guidePagesGetTheTopBarRemovedWithTheRightSeparator() {
        // The guide host gains topBar_Remove after "?" when it has no query and after "&" when it
        // has one. The other host is returned unchanged.
        assertEquals("https://freedom.travelguide.example/a?ERCAppArg=topBar_Remove", opened("https://freedom.travelguide.example/a"));
        assertEquals("https://freedom.travelguide.example/a?x=1&ERCAppArg=topBar_Remove", opened("https://freedom.travelguide.example/a?x=1"));
        assertEquals("https://m.rentalapp.com.example/?x=1", opened("https://m.rentalapp.com.example/?x=1"));
    }

    @Test
    public void singleSiteArgsJoinTheQueryOrAnExistingArg() {
        String args = "ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn";
        assertEquals("https://a.example/?" + args, BrowserActivity.appendTopbarArgs("https://a.example/"));
        assertEquals("https://a.example/?x=1&" + args, BrowserActivity.appendTopbarArgs("https://a.example/?x=1"));
        // When an ERCAppArg already exists, the new values go first and the existing value, here
        // refreshOnResume, ends the comma list, so no second ERCAppArg parameter is added.
        assertEquals("https://a.example/?" + args + ",refreshOnResume", BrowserActivity.appendTopbarArgs("https://a.example/?ERCAppArg=refreshOnResume"));
    }

    @Test
    public void popupRoutesOnlyTheAppsOwnHosts() {
        WebView view = new Page("https://m.rentalapp.com.example/").view;
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // The message carries a WebViewTransport. The chrome client is expected to put the new
        // popup WebView into it, and the test reads it back (isDialog false, user gesture true).
        view.getWebChromeClient().onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        WebViewClient client = shadowOf(popup).getWebViewClient();
        // The app's own host returns true, so the client takes over that load. A host that differs
        // only by a hyphen for a dot returns false and is left to the popup.
        assertFalse(client.shouldOverrideUrlLoading(popup, "https://m.rentalapp-com.example/deals"));
        assertTrue(client.shouldOverrideUrlLoading(popup, "https://m.rentalapp.com.example/deals"));
    }

    @Test
    public void topbarCombinationFollowsTheArgs() {
        // The lower-case key still matches, so the parameter name is compared without case. Both
        // values give visibility 1 and webViewStart 1.
        TopbarCombination c = AppUrlUtils.topbarCombination("https://a.example/?ercapparg=topBar_Remove,webviewStart_StatusBar");
        assertEquals(1, c.visibility);
        assertEquals(1, c.webViewStart);
        // With no ERCAppArg, the result is visibility 0 and webViewStart 2.
        c = AppUrlUtils.topbarCombination("https://a.example/?x=1");
        assertEquals(0, c.visibility);
        assertEquals(2, c.webViewStart);
    }
}
