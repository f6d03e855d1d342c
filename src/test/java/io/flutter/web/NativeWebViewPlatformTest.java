/*
 * Opens MainFlutterActivity and uses the native_webview factory its Flutter engine registered to
 * create embedded web views. Each view loads its url parameter and answers on the channel named by
 * channelName, falling back to a default page and the native_webview channel when there are no
 * parameters. send plays Dart's side of that channel, and loaded reads the URL the view's WebView
 * last loaded.
 */
package io.flutter.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import io.flutter.MainFlutterActivity;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Flutter page embeds a web page through the view factory its engine registered. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebViewPlatformTest {
    /**
     * Reset before each call; it stays null when no answer arrives during the idle.
     */
    private String reply;

    private String send(FlutterEngine engine, String channel, String method, Object args) {
        reply = null;
        engine.getDartExecutor().dispatchFromDart(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { reply = String.valueOf(r); }
            public void error(String c, String m, Object d) { reply = "error " + c; }
            public void notImplemented() { reply = "notImplemented"; }
        });
        // Only work already queued is run, so just replies made during that work are seen.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static String loaded(NativeWebViewPlatform view) {
        // The platform view is a container whose first child is the WebView.
        return shadowOf((WebView) ((ViewGroup) view.getView()).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsItsUrlAndAnswersOnItsChannel() {
        MainFlutterActivity activity = Robolectric.buildActivity(MainFlutterActivity.class,
                MainFlutterActivity.newIntent(RuntimeEnvironment.getApplication(), "draravan://native.to/language")).setup().get();
        FlutterEngine engine = ((FlutterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MainFlutterFragment")).getFlutterEngine();
        // The factory is the one registered under the native_webview view type.
        PlatformViewFactory factory = engine.getPlatformViewsController().getRegistry().getFactory("native_webview");
        Map<String, Object> params = new HashMap<>();
        params.put("url", "https://m.rentalapp.com.example/deals");
        params.put("channelName", "deals_webview");
        // View id 1 with both parameters, so the page loads that url and listens on deals_webview.
        NativeWebViewPlatform view = (NativeWebViewPlatform) factory.create(activity, 1, params);
        // Loading is posted to the main looper, so it has to run before the URL can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.rentalapp.com.example/deals", loaded(view));
        // Nothing has scrolled, so the offset is zero on both axes.
        assertEquals("{\"x\":0,\"y\":0}", send(engine, "deals_webview", "getScrollViewContentOffset", null));
        // reload with a url loads that url and answers an empty JSON object.
        assertEquals("{}", send(engine, "deals_webview", "reload", java.util.Collections.singletonMap("url", "https://m.rentalapp.com.example/help")));
        assertEquals("https://m.rentalapp.com.example/help", loaded(view));
        // A method the channel doesn't know is reported as not implemented.
        assertEquals("notImplemented", send(engine, "deals_webview", "nope", null));

        // Without params: the default page on the default channel.
        NativeWebViewPlatform plain = (NativeWebViewPlatform) factory.create(activity, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The view created with null parameters loads this page.
        assertEquals("https://m.travelhub.example", loaded(plain));
        // That second view answers on the native_webview channel.
        assertEquals("{}", send(engine, "native_webview", "retryCurrentUrl", null));
    }
}
