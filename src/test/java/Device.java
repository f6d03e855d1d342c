import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import backend.Backend;
import device.CalendarProvider;
import com.draravan.m.network.NetworkEnvironment;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device's part of the app's start: Robolectric hosts the app from its manifest, and this runner
 * plays a script of lines (README): `mvn -q test -Dtest=Device -Dscript=run.txt`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private Backend backend;
    private int callbacks;
    private String lastJs;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            play(line);
        }
        if (backend != null) {
            for (String r : backend.requests()) System.out.println("  backend got " + r);
            backend.stop();
        }
    }

    /** Plays one script line; returns after the app has settled. */
    public void play(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "pref": pref(w[1], w.length > 2 ? w[2] : ""); break;
            case "start": start(line.substring(5).trim()); break;
            case "wait": idle(Long.parseLong(w[1])); break;
            case "click": find(line.substring(6).trim()).performClick(); idle(300); break;
            case "longclick": find(line.substring(10).trim()).performLongClick(); idle(300); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); idle(300); break;
            case "back": top().onBackPressed(); idle(300); break;
            case "shot": shot(w[1]); break;
            case "dump": System.out.print(dump()); break;
            case "backend": backend(w[1], w[2]); break;
            case "page": page(); break;
            case "grant": for (String p : line.substring(6).trim().split("\\s+")) shadowOf(app).grantPermissions(p.contains(".") ? p : "android.permission." + p); break;
            case "calendar": calendar(); break;
            case "js": String[] j = line.split("\\s+", 4); js(j[1], j[2], j.length > 3 ? j[3] : "[]"); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Plays the page: cordova.js's bridge handshake on load (gap_init, eval mode), then cordova.exec(service, action, args). */
    private void js(String service, String action, String args) throws Exception {
        SystemWebView view = findWebView(top().getWindow().getDecorView());
        if (view == null) throw new IllegalStateException("no Cordova web view");
        view.getWebChromeClient().onJsPrompt(view, view.getUrl(), "", "gap_init:3", new JsPromptResult(r -> { }));
        view.getCordovaWebView().getPluginManager().exec(service, action, service + (++callbacks), args);
        idle(300);
    }

    /** Plays the web engine on the top Cordova web view's last URL: fetches it, then reports start, error, finish. */
    private void page() throws Exception {
        SystemWebView view = findWebView(top().getWindow().getDecorView());
        String url = view.getUrl();
        WebViewClient client = view.getWebViewClient();
        client.onPageStarted(view, url, null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            System.out.println("  page " + url + ": HTTP " + c.getResponseCode());
            c.disconnect();
        } catch (IOException e) {
            System.out.println("  page " + url + ": " + e);
            client.onReceivedError(view, e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        client.onPageFinished(view, url);
        idle(300);
    }

    private static SystemWebView findWebView(View v) {
        if (v instanceof SystemWebView && v.isShown()) return (SystemWebView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            SystemWebView f = findWebView(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Prints what the app evaluated in the top Cordova web view since the last look (the plugins' replies). */
    private void replies() {
        SystemWebView view = stack.isEmpty() ? null : findWebView(top().getWindow().getDecorView());
        String js = view == null ? null : shadowOf(view).getLastEvaluatedJavascript();
        if (js != null && js != lastJs) System.out.println("  page got " + js);
        lastJs = js;
    }

    /** Serves the file's text at the path and points the app's custom host setting at the local backend. */
    private void backend(String path, String file) throws Exception {
        if (backend == null) {
            backend = Backend.start();
            pref(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM);
            pref(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url());
        }
        backend.answer(path, new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }

    private void pref(String key, String value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value.matches("-?\\d{1,9}")) e.putInt(key, Integer.parseInt(value));
        else if (value.equals("true") || value.equals("false")) e.putBoolean(key, Boolean.parseBoolean(value));
        else e.putString(key, value);
        e.commit();
    }

    private void start(String args) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String cls = null;
        for (String a : args.isEmpty() ? new String[0] : args.split("\\s+")) {
            if (a.startsWith("data=")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(a.substring(5)));
            } else if (a.startsWith("extra:")) {
                String[] kv = a.substring(6).split("=", 2);
                intent.putExtra(kv[0], kv[1]);
            } else {
                cls = a.contains(".") ? a : null;
            }
        }
        if (cls != null) {
            intent.setComponent(new ComponentName(app, cls));
        } else if (intent.getData() == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        }
        launch(intent);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            permissionDialog(intent);
            return;
        }
        if (c == null) {
            List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(intent, 0);
            if (r.isEmpty()) {
                System.out.println("  (no activity of the app for " + intent + ")");
                return;
            }
            c = new ComponentName(app, r.get(0).activityInfo.name);
            intent.setComponent(c);
        }
        if (!c.getPackageName().equals(app.getPackageName())) return;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        System.out.println("  start " + cls.getName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The system's permission dialog: the user allows what the script granted and denies the rest. */
    private void permissionDialog(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
        System.out.println("  permission dialog " + Arrays.toString(names) + ": " + Arrays.toString(results));
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(request)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Prints the rows of the phone's calendar. */
    private void calendar() {
        for (String table : new String[] {"calendars", "events", "reminders"}) {
            try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
                while (c.moveToNext()) {
                    StringBuilder s = new StringBuilder("  " + table);
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if (!c.isNull(i)) s.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i).replace("\n", "\\n"));
                    }
                    System.out.println(s);
                }
            }
        }
    }

    /** Runs the main looper for ms of clock time, letting background threads work, and follows started activities. */
    private void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            replies();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    if (i == stack.size() && i > 0) stack.get(i - 1).resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        replies();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    /** The showing dialog's window, else the top activity's. */
    private View window() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing() ? d.getWindow() : top().getWindow()).getDecorView();
    }

    private View find(String what) {
        View v = find(window(), what);
        if (v == null) v = find(top().getWindow().getDecorView(), what);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    private View find(View root, String what) {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : findText(root, what);
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /** The top activity, its fragments and the visible texts. */
    public String dump() {
        StringBuilder s = new StringBuilder("  activity " + top().getClass().getName() + "\n");
        if (top() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) dumpFragment(f, s, "  ");
        }
        dumpTexts(top().getWindow().getDecorView(), s);
        if (window() != top().getWindow().getDecorView()) {
            s.append("  dialog\n");
            dumpTexts(window(), s);
        }
        return s.toString();
    }

    private static void dumpFragment(Fragment f, StringBuilder s, String indent) {
        s.append(indent).append("fragment ").append(f.getClass().getName()).append(f.isHidden() ? " (hidden)" : "").append('\n');
        if (f.isAdded()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) dumpFragment(c, s, indent + "  ");
        }
    }

    private static void dumpTexts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) s.append("  web ").append(((WebView) v).getUrl()).append('\n');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append("  text \"").append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
