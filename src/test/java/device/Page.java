/*
 * Opens BrowserActivity on a URL and finds its Cordova web view, then drives plugin calls the way
 * the page's JavaScript would. send replays cordova.js's bridge handshake prompt and then calls
 * the plugin manager with a fresh callback id. after runs any action and then pumps the main
 * looper, returning the first JavaScript the view evaluates afterwards. exec combines the two for
 * a call that waits for its reply.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.draravan.m.feature.browser.BrowserActivity;

import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** For tests: BrowserActivity on a URL, and its page calling cordova.exec after cordova.js's bridge handshake. */
public final class Page {
    public final BrowserActivity activity;
    public final SystemWebView view;
    /**
     * Numbers the callback ids so no two calls share one.
     */
    private int callbacks;

    public Page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("param_url", url);
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        view = find(activity.getWindow().getDecorView());
        // Waits up to 100 steps of 100 ms of looper time for the web view to start loading, that
        // is, until it reports a URL.
        for (int i = 0; i < 100 && view.getUrl() == null; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** cordova.exec(service, action, args); returns the page's next reply (the evaluated JS, \" read as "), null after 5 s. */
    public String exec(String service, String action, String args) {
        return after(() -> send(service, action, args));
    }

    /** cordova.exec(service, action, args) without waiting. */
    public void send(String service, String action, String args) {
        // The handshake prompt is sent before every call. Its result handler discards whatever the
        // client answers.
        view.getWebChromeClient().onJsPrompt(view, view.getUrl(), "", "gap_init:3", new JsPromptResult(r -> { }));
        // Callback ids are the service name plus the counter, for example "Order1" for the first
        // call.
        view.getCordovaWebView().getPluginManager().exec(service, action, service + (++callbacks), args);
    }

    /** Runs the action (a click, a result), then the main looper until the page gets a reply, at most 5 s. */
    public String after(Runnable action) {
        // Compared by identity below, so any new evaluation counts as the reply, even one with the
        // same text as the previous one.
        String before = shadowOf(view).getLastEvaluatedJavascript();
        action.run();
        // 250 steps of 20 ms of looper time gives the 5 s limit. The real sleep also gives
        // background threads, such as network calls, time to post their results.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String js = shadowOf(view).getLastEvaluatedJavascript();
            // Unescapes \" to ", so callers can match JSON as plain text.
            if (js != null && js != before) return js.replace("\\\"", "\"");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait gives up and returns null, as a timeout would.
                return null;
            }
        }
        return null;
    }

    /**
     * Depth-first search from the decor view. It returns the first SystemWebView found, or null
     * when there is none.
     */
    private static SystemWebView find(View v) {
        if (v instanceof SystemWebView) return (SystemWebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SystemWebView f = find(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
