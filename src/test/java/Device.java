/*
 * Plays a script of text commands against the app running in Robolectric, one line at a time
 * through play, and prints what the app does in reply. Activities the app starts are caught in
 * idle and passed to launch. launch either puts them on stack or, when another app must answer,
 * keeps them in outside for commands such as camera; permission requests get a simulated dialog.
 * Most commands end in idle, which advances the main looper in steps, finishes activities, hands
 * their results down, and prints what the web view and the SDK shadows received. Views are looked
 * up in the front window that root picks, by id, text or drawable name.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.provider.CalendarContract;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import backend.Backend;
import com.google.gson.Gson;
import device.CalendarProvider;
import com.draravan.feature.analytics.SdkShadows;
import com.draravan.m.network.NetworkEnvironment;
import java.io.File;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import device.MediaStoreDevice;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import org.apache.cordova.engine.SystemWebView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONTokener;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part of the app's start: Robolectric hosts the app from its manifest, and this runner
 * plays a script of lines (README): `mvn -q test -Dtest=Device -Dscript=run.txt`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {MediaStoreDevice.Scanner.class, SdkShadows.Firebase.class, SdkShadows.Facebook.class})
public class Device {
    // Activities started inside the app, from bottom to top; top() is the last one, and idle drops
    // those that finish.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (camera, permission dialog...), waiting for the device's answer. */
    private final List<Intent> outside = new ArrayList<>();
    private Application app;
    private Backend backend;
    // callbacks numbers Cordova callback ids and viewIds numbers platform views; both only grow
    // during a run.
    private int callbacks, viewIds;
    // The last script seen in the top web view, so that replies prints a script only when it
    // changes.
    private String lastJs;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the test calendar provider under the calendar authority so that the app's
        // calendar queries reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true); // a debug device: the app may draw over other apps
        // Reports a camera so that the app offers camera capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Gives capture intents an answering package outside the app, so launch queues them in
        // outside for the camera command.
        install("com.android.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The script path comes from the script system property; blank lines and lines
            // starting with # are skipped.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                play(line);
            }
        } finally {
            // Runs even when a line fails, so the backend's received requests are still printed
            // and its server is stopped.
            if (backend != null) {
                for (String r : backend.requests()) System.out.println("  backend got " + r);
                backend.stop();
            }
        }
    }

    /** Plays one script line; returns after the app has settled. */
    public void play(String line) throws Exception {
        // At most three words: the command, one argument and the rest. Commands that take free
        // text cut the line after the command name instead, so "click Log in" finds "Log in".
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "pref": pref(w[1], w.length > 2 ? w[2] : ""); break;
            case "start": start(line.substring(5).trim()); break;
            case "wait": idle(Long.parseLong(w[1])); break;
            // The found view may be a label; tappable climbs to the clickable view that would
            // receive the tap.
            case "click": tappable(find(line.substring(6).trim())).performClick(); idle(300); break;
            case "longclick": tappable(find(line.substring(10).trim())).performLongClick(); idle(300); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); idle(300); break;
            case "back": back(); idle(300); break;
            // Ends every activity from the top down, without idling or delivering results.
            case "close": while (!stack.isEmpty()) end(stack.remove(stack.size() - 1)); break;
            case "shot": shot(w[1]); break;
            case "dump": System.out.print(dump()); break;
            case "backend": backend(w[1], w[2]); break;
            case "install": install(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]); break;
            case "screenshot": screenshot(); break;
            case "push": push(line.substring(4).trim()); break;
            case "notification": notification(w[1], w[2]); break;
            case "media": System.out.println("  " + MediaStoreDevice.add(app, Paths.get(w[1]).toAbsolutePath().toString())); break;
            // Several permissions can follow the command on one line.
            case "grant": case "deny": permission(w[0].equals("grant"), line.substring(w[0].length()).trim().split("\\s+")); idle(300); break;
            case "camera": camera(w[1]); idle(300); break;
            case "page": page(); break;
            case "calendar": calendar(); break;
            // Split into four words so the JSON arguments may contain spaces; they default to an
            // empty array.
            case "js": String[] j = line.split("\\s+", 4); js(j[1], j[2], j.length > 3 ? j[3] : "[]"); break;
            case "dart": dart(w[1], line.split("\\s+", 4)); break;
            case "view": view(w[1], line.split("\\s+", 3)); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Plays the page: cordova.js's bridge handshake on load (gap_init, eval mode), then cordova.exec(service, action, args). */
    private void js(String service, String action, String args) throws Exception {
        SystemWebView view = (SystemWebView) findWebView(top().getWindow().getDecorView());
        if (view == null) throw new IllegalStateException("no Cordova web view");
        // Sends the prompt cordova.js sends on load, so the bridge is set up before exec.
        view.getWebChromeClient().onJsPrompt(view, view.getUrl(), "", "gap_init:3", new JsPromptResult(r -> { }));
        // Each call gets a unique callback id made of the service name plus a counter: the first
        // call to "Foo" gets "Foo1", and a later one to "Bar" gets "Bar2".
        view.getCordovaWebView().getPluginManager().exec(service, action, service + (++callbacks), args);
        idle(300);
    }

    /** Plays the web engine on the top web view's last URL: fetches it, then reports start, error, title, finish. */
    private void page() throws Exception {
        WebView view = findWebView(top().getWindow().getDecorView());
        String url = view.getUrl(), title = url; // a page without a title reports its URL
        WebViewClient client = view.getWebViewClient();
        // Reports the start before the fetch, as an engine does.
        client.onPageStarted(view, url, null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            // A real HTTP request to the URL; the app's client sees only the callbacks below,
            // never this connection.
            int code = c.getResponseCode();
            System.out.println("  page " + url + ": HTTP " + code);
            // The body is read only below 400, since getInputStream throws for error statuses. The
            // first title element is taken, across lines and in any letter case.
            Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(code < 400 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : "");
            if (m.find()) title = m.group(1).trim();
            c.disconnect();
        } catch (IOException e) {
            System.out.println("  page " + url + ": " + e);
            // An unknown host maps to ERROR_HOST_LOOKUP and any other I/O failure to
            // ERROR_CONNECT. The title and finish callbacks still follow, and an HTTP error status
            // is only printed.
            client.onReceivedError(view, e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        System.out.println("  title " + title);
        if (view.getWebChromeClient() != null) view.getWebChromeClient().onReceivedTitle(view, title);
        client.onPageFinished(view, url);
        idle(300);
    }

    private static WebView findWebView(View v) {
        // Depth first, returning the first WebView that is shown, which requires it and all its
        // ancestors to be visible and attached.
        if (v instanceof WebView && v.isShown()) return (WebView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView f = findWebView(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Prints what the app evaluated in the top Cordova web view since the last look (the plugins' replies), and what the analytics SDKs took in. */
    private void replies() {
        // With no activity or no shown web view the page part is skipped; SDK entries are printed
        // either way.
        WebView view = stack.isEmpty() ? null : findWebView(top().getWindow().getDecorView());
        String js = view == null ? null : shadowOf(view).getLastEvaluatedJavascript();
        if (js != null && js != lastJs) System.out.println("  page got " + js);
        lastJs = js;
        List<String> sdk = SdkShadows.taken();
        // The list is read and cleared in one step while its lock is held.
        synchronized (sdk) {
            for (String e : sdk) System.out.println("  sdk got " + e);
            sdk.clear();
        }
    }

    /** Serves the file's text at the path and points the app's custom host setting at the local backend. */
    private void backend(String path, String file) throws Exception {
        // Only the first call starts the server and points the host preferences at it; later calls
        // just add answers.
        if (backend == null) {
            backend = Backend.start();
            pref(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM);
            pref(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url());
        }
        backend.answer(path, new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }

    /** The back key goes to the front window: a dialog cancels, an activity goes back. */
    private void back() {
        // The activity's own window is in front, so the activity handles back itself.
        if (root() == top().getWindow().getDecorView()) {
            top().onBackPressed();
            return;
        }
        // A press and then a release, because dialogs act on the release of a back key they saw
        // pressed.
        root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** An app of that package is on the device; it answers intents of these actions, or VIEW links of these schemes. */
    private void install(String pkg, String... answers) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        for (String a : answers) {
            // A word with a dot is an action; a word without one is a scheme for VIEW links, so
            // "market" answers market: links.
            IntentFilter f = new IntentFilter(a.contains(".") ? a : Intent.ACTION_VIEW);
            if (!a.contains(".")) f.addDataScheme(a);
            // Implicit activity starts require the DEFAULT category, so every filter has it.
            f.addCategory(Intent.CATEGORY_DEFAULT);
            // All answers belong to one activity, named after the package plus ".Main".
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
        }
    }

    /** The system's part of a screenshot: the front window becomes the media store's newest image, observers hear of it. */
    private void screenshot() throws Exception {
        File image = new File(app.getCacheDir(), "Screenshot.png");
        // Draws the front window to the file as the screen content.
        shot(image.getPath());
        MediaStoreDevice.add(app, image.getPath());
        // Tells content observers the image collection changed; the 1500 ms idle then gives them
        // time to react.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(1500);
    }

    /**
     * Plays FCM: a message with these data keys (or "token T", a new token) to the app's messaging service, on a
     * background thread as FCM does; prints the notifications then shown. "$backend" stands for the local backend.
     */
    private void push(String line) throws Exception {
        // $backend is replaced only once a backend is running.
        String arg = backend == null ? line : line.replace("$backend", backend.url());
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The app's messaging service is the first service in its package that answers the FCM
        // event action.
        String cls = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(cls).asSubclass(Service.class)).create().get();
        Thread t;
        // "token T" calls onNewToken with T; anything else must be a JSON object of data keys.
        if (arg.startsWith("token ")) {
            t = new Thread(() -> service.onNewToken(arg.substring(6).trim()));
        } else {
            JSONObject data = new JSONObject(arg);
            RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com");
            for (Iterator<String> k = data.keys(); k.hasNext(); ) {
                String key = k.next();
                // Values are taken as strings, so numbers in the JSON arrive as their text.
                message.addData(key, data.getString(key));
            }
            t = new Thread(() -> service.onMessageReceived(message.build()));
        }
        t.start();
        // Waits for the handler to return before idling, so work it posts to the main thread runs
        // during idle.
        t.join();
        idle(1000);
        // Prints every active notification, including those shown before this message.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle e = n.getNotification().extras;
            System.out.println("  notification \"" + e.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + e.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
    }

    /** The user taps (click) or swipes away (delete) the shown notification with that title. */
    private void notification(String action, String title) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification no = n.getNotification();
            // Titles must match exactly; a missing title reads as "null".
            if (!title.equals(String.valueOf(no.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            // delete removes the notification and sends its deleteIntent; click sends
            // contentIntent and leaves removing the notification to the app.
            if (action.equals("delete")) nm.cancel(n.getId());
            (action.equals("delete") ? no.deleteIntent : no.contentIntent).send();
            idle(1000);
            return;
        }
        throw new IllegalArgumentException("no notification " + title);
    }

    /** Grants or denies the permissions (short names: android.permission.*); a system dialog answers with them. */
    private void permission(boolean grant, String... names) {
        for (String n : names) {
            // Short names get the platform prefix: CAMERA becomes android.permission.CAMERA.
            String p = n.contains(".") ? n : "android.permission." + n;
            if (grant) shadowOf(app).grantPermissions(p);
            else shadowOf(app).denyPermissions(p);
        }
    }

    /** Plays the camera app: writes the picture to the pending capture's output Uri and returns OK. */
    private void camera(String png) throws Exception {
        // Takes the oldest pending capture intent the app sent out, so a capture must have been
        // queued before this command.
        Intent request = answer(MediaStore.ACTION_IMAGE_CAPTURE);
        // the file behind the app's FileProvider Uri (the Uri's file descriptor is out of reach on this JVM)
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ContentProvider provider = ShadowContentResolver.getProvider(uri);
        // Reads the provider's private mStrategy field and calls its getFileForUri to map the Uri
        // to the file.
        Field f = provider.getClass().getDeclaredField("mStrategy");
        f.setAccessible(true);
        Method m = f.get(provider).getClass().getMethod("getFileForUri", Uri.class);
        m.setAccessible(true);
        Files.copy(Paths.get(png), ((File) m.invoke(f.get(provider), uri)).toPath());
        // Returns RESULT_OK with empty data, so the app must read the picture from its output Uri.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private Intent answer(String action) {
        for (Intent i : outside) {
            if (action.equals(i.getAction())) {
                // Removing the intent and returning at once keeps the loop from iterating over the
                // changed list.
                outside.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Plays the Dart side: calls the handler registered on channel in the top Flutter page's engine; prints the reply and what native code sent towards Dart on the activity's engines. */
    private void dart(String channel, String[] w) throws Exception {
        List<FlutterFragment> pages = flutterPages();
        if (pages.isEmpty()) throw new IllegalStateException("no Flutter page");
        // Counts each engine's sent messages before the call, so only messages sent during the
        // call are printed.
        Map<DartExecutor, Integer> sent = new HashMap<>();
        for (FlutterFragment f : pages) sent.put(f.getFlutterEngine().getDartExecutor(), f.getFlutterEngine().getDartExecutor().getSentMessages().size());
        // The fourth word, when present, is JSON decoded into maps, lists and plain values;
        // otherwise the call has no arguments.
        Object args = w.length > 3 ? fromJson(new JSONTokener(w[3]).nextValue()) : null;
        // The last page found is taken as the top one, since flutterPages lists pages in the
        // fragment managers' order.
        pages.get(pages.size() - 1).getFlutterEngine().getDartExecutor().dispatchFromDart(channel, new MethodCall(w[2], args), new MethodChannel.Result() {
            public void success(Object r) { System.out.println("  dart got success " + r); }
            public void error(String c, String m, Object d) { System.out.println("  dart got error " + c + " " + m); }
            public void notImplemented() { System.out.println("  dart got notImplemented"); }
        });
        // Lets replies and messages posted to the main thread happen before anything is printed.
        idle(300);
        for (FlutterFragment f : flutterPages()) {
            List<DartExecutor.Message> m = f.getFlutterEngine().getDartExecutor().getSentMessages();
            Integer from = sent.get(f.getFlutterEngine().getDartExecutor());
            // Engines that appeared during the call are printed from their first message.
            for (int i = from == null ? 0 : from; i < m.size(); i++) System.out.println("  to dart (" + f.getClass().getSimpleName() + ") " + m.get(i));
        }
    }

    /** Plays the Dart side embedding a native view: creates it with the factory the top Flutter page's engine registered for the type and puts it in the page's view. */
    private void view(String type, String[] w) throws Exception {
        List<FlutterFragment> pages = flutterPages();
        FlutterFragment page = pages.get(pages.size() - 1);
        PlatformViewFactory factory = page.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory(type);
        if (factory == null) throw new IllegalStateException("no view factory for " + type);
        // Created with the top activity as context and the next view id; the optional third word
        // is the JSON creation argument.
        PlatformView v = factory.create(top(), ++viewIds, w.length > 2 ? fromJson(new JSONTokener(w[2]).nextValue()) : null);
        ((ViewGroup) page.getView()).addView(v.getView());
        idle(300);
        // Reports the URL when the platform view holds a shown WebView.
        WebView web = findWebView(v.getView());
        System.out.println("  view " + type + " #" + viewIds + ": " + v.getClass().getSimpleName() + (web == null ? "" : " loading " + web.getUrl()));
    }

    /** The shown Flutter fragments of the top activity, in the order added. */
    private List<FlutterFragment> flutterPages() {
        List<FlutterFragment> pages = new ArrayList<>();
        // Other activity types have no support fragments and give an empty list.
        if (top() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) flutter(f, pages);
        }
        return pages;
    }

    private static void flutter(Fragment f, List<FlutterFragment> pages) {
        // A hidden fragment, or one not added, is skipped together with all its children.
        if (!f.isAdded() || f.isHidden()) return;
        // Only fragments with an engine attached can take calls.
        if (f instanceof FlutterFragment && ((FlutterFragment) f).getFlutterEngine() != null) pages.add((FlutterFragment) f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) flutter(c, pages);
    }

    /** JSON as the standard codec delivers it: maps, lists and plain values. */
    private static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, fromJson(((JSONObject) v).get(key)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(fromJson(((JSONArray) v).get(i)));
            return l;
        }
        // JSONObject.NULL becomes null, so {"a":[1,null]} becomes a map a=[1, null].
        return v == JSONObject.NULL ? null : v;
    }

    /** A value in the default preferences, or in the file named before a slash; "long" before the value stores a long. */
    private void pref(String key, String value) {
        // A slash splits off a preferences file: "settings/token" is key token in file settings.
        // Without a slash the default preferences are used.
        String[] f = key.split("/", 2);
        SharedPreferences.Editor e = (f.length > 1 ? app.getSharedPreferences(f[0], 0) : PreferenceManager.getDefaultSharedPreferences(app)).edit();
        key = f[f.length - 1];
        // The type follows the value's form. "long 5" is stored as a long. Up to nine digits with
        // an optional minus sign is an int, which always fits, so "1234567890" stays a string.
        // true or false is a boolean, and anything else is a string.
        if (value.startsWith("long ")) e.putLong(key, Long.parseLong(value.substring(5)));
        else if (value.matches("-?\\d{1,9}")) e.putInt(key, Integer.parseInt(value));
        else if (value.equals("true") || value.equals("false")) e.putBoolean(key, Boolean.parseBoolean(value));
        else e.putString(key, value);
        // commit writes before returning, so the app reads the value at once.
        e.commit();
    }

    private void start(String args) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String cls = null;
        for (String a : args.isEmpty() ? new String[0] : args.split("\\s+")) {
            // data=URI turns the MAIN intent into a VIEW of that URI.
            if (a.startsWith("data=")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(a.substring(5)));
            } else if (a.startsWith("extra:")) {
                String[] kv = a.substring(6).split("=", 2);
                String[] kt = kv[0].split(":", 2); // key:int, key:boolean, or key:<Parcelable class> with JSON
                // extra:key=v is a string, extra:key:int=5 is an int, and extra:key:boolean=true
                // is a boolean. Any other type names a Parcelable class decoded from JSON with
                // Gson.
                if (kt.length == 1) intent.putExtra(kv[0], kv[1]);
                else if (kt[1].equals("int")) intent.putExtra(kt[0], Integer.parseInt(kv[1]));
                else if (kt[1].equals("boolean")) intent.putExtra(kt[0], Boolean.parseBoolean(kv[1]));
                else intent.putExtra(kt[0], (Parcelable) new Gson().fromJson(kv[1], Class.forName(kt[1])));
            } else {
                // Any other word with a dot names the activity class; the last such word wins, and
                // a word without a dot clears it.
                cls = a.contains(".") ? a : null;
            }
        }
        if (cls != null) {
            intent.setComponent(new ComponentName(app, cls));
        } else if (intent.getData() == null) {
            // With no class and no data, the intent goes to the app's launcher activity.
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            // With data, it goes to the app's own activity that handles browsable links of that
            // data.
            intent.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        }
        launch(intent);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        // The intent that requestPermissions starts is answered here, as the system's dialog would
        // answer it.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            permissionDialog(intent);
            return;
        }
        if (c == null) {
            List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(intent, 0);
            // The first resolving activity is taken; an unresolved intent keeps a null component.
            if (!r.isEmpty()) c = new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name);
        }
        // Intents no app handles, or that go to another app, are printed and queued for camera and
        // other answers instead of being started.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("  asks the device: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getPackage() == null ? "" : " package=" + intent.getPackage()));
            outside.add(intent);
            return;
        }
        intent.setComponent(c);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // singleTask or FLAG_ACTIVITY_CLEAR_TOP: the running instance is brought back and gets the intent
        if (app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Searches from the top for a live instance of the class, skipping finishing ones.
                if (stack.get(i).get().getClass() != cls || stack.get(i).get().isFinishing()) continue;
                while (stack.size() > i + 1) end(stack.remove(stack.size() - 1));
                System.out.println("  new intent " + cls.getName() + extras(intent));
                // Everything above it has been ended; the instance is paused, gets the intent and
                // resumes, as the system does.
                stack.get(i).pause().newIntent(intent).resume();
                return;
            }
        }
        System.out.println("  start " + cls.getName() + extras(intent));
        // Otherwise a new instance is created, started, resumed and pushed on top.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The system's permission dialog: the user allows what the script granted and denies the rest. */
    private void permissionDialog(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per name, read from the grant state the script set with grant or deny.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
        System.out.println("  permission dialog " + Arrays.toString(names) + ": " + Arrays.toString(results));
        // The answer carries the request's extras plus the results.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(request)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Prints the rows of the phone's calendar. */
    private void calendar() {
        for (String table : new String[] {"calendars", "events", "reminders"}) {
            // Queries each table through the calendar provider registered in run.
            try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
                while (c.moveToNext()) {
                    StringBuilder s = new StringBuilder("  " + table);
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Null columns are left out and newlines escaped, so each row prints on
                        // one line.
                        if (!c.isNull(i)) s.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i).replace("\n", "\\n"));
                    }
                    System.out.println(s);
                }
            }
        }
    }

    /** Runs the main looper for ms of clock time, letting background threads work, and follows started activities. */
    private void idle(long ms) throws Exception {
        // Each step is 50 ms of looper time plus a 10 ms real sleep so other threads make
        // progress; 300 ms gives six steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            // Each step prints replies and launches the activities the app started; started
            // services are only printed.
            replies();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            while ((next = shadowOf(app).getNextStartedService()) != null) System.out.println("  service " + next.toUri(0));
            // Walks from the top, so removing an entry keeps lower indexes valid.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    // The result goes to the activity just below before the finished one is
                    // destroyed.
                    result(c.get(), i > 0 ? stack.get(i - 1).get() : null);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    // When the removed activity was the top, the one now on top is resumed.
                    if (i == stack.size() && i > 0) stack.get(i - 1).resume();
                }
            }
        }
        // Runs tasks that are already due before the last replies are printed.
        shadowOf(Looper.getMainLooper()).idle();
        replies();
    }

    /** Prints a finished activity's result and hands it to the activity below, as the system does. */
    private static void result(Activity done, Activity below) {
        int code = shadowOf(done).getResultCode();
        Intent data = shadowOf(done).getResultIntent();
        // A cancel without data is neither printed nor delivered.
        if (code == Activity.RESULT_CANCELED && data == null) return;
        StringBuilder s = new StringBuilder("  result " + code);
        Bundle extras = data == null ? null : data.getExtras();
        // Keys are sorted for stable output, and deepToString shows array values element by
        // element.
        for (String k : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            s.append(' ').append(k).append('=').append(Arrays.deepToString(new Object[] {extras.get(k)}));
        }
        System.out.println(s);
        // The shadow matches the result to the pending request by the intent that started done.
        if (below != null) shadowOf(below).receiveResult(done.getIntent(), code, data);
    }

    private static String extras(Intent intent) {
        StringBuilder s = new StringBuilder();
        Bundle b = intent.getExtras();
        // Keys are sorted so the output stays stable between runs.
        for (String k : b == null ? new TreeSet<String>() : new TreeSet<>(b.keySet())) s.append(' ').append(k).append('=').append(b.get(k));
        return s.toString();
    }

    private static void end(ActivityController<? extends Activity> c) {
        // An activity that has already destroyed itself is left alone.
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    /**
     * The window in front, as the window manager stacks them: the app's last added window still shown (a dialog, a
     * floating view) if added after the top activity's or as that activity's own dialog, else the top activity's.
     */
    private View root() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View decor = top().getWindow().getDecorView();
        // Newest window first. A shown window counts if it was added after the activity's decor
        // view, or if it has the activity's window token, as the activity's dialogs do.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (w != decor && w.isShown() && (i > windows.indexOf(decor)
                    || ((WindowManager.LayoutParams) w.getLayoutParams()).token == top().getWindow().getAttributes().token)) return w;
        }
        // With no such window, the activity's own decor view is used.
        return decor;
    }

    /** By id name (`photo#2`: the second visible one), text, or drawable name of an image. */
    private View find(String what) {
        View root = root();
        // "photo#2" gives the id name photo and the count 2.
        String[] nth = what.split("#");
        int id = app.getResources().getIdentifier(nth[0], "id", app.getPackageName());
        // Looks up by id first, taking the n-th visible view when a count is given; then by text
        // or hint; then by drawable name.
        View v = id == 0 ? null : nth.length > 1 ? findNth(root, id, new int[] {Integer.parseInt(nth[1])}) : root.findViewById(id);
        if (v == null) v = findText(root, what);
        int image = app.getResources().getIdentifier(what, "drawable", app.getPackageName());
        // An image matches when its drawable has the very ConstantState loaded for that name.
        if (v == null && image != 0) v = findImage(root, app.getDrawable(image).getConstantState());
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    /** A finger on a view taps the nearest clickable view under it. */
    private static View tappable(View v) {
        while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // With no clickable or long-clickable ancestor, the outermost view is returned.
        return v;
    }

    private static View findImage(View v, Object state) {
        // Invisible and gone subtrees are skipped.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getConstantState() == state) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findImage(((ViewGroup) v).getChildAt(i), state);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The n-th (from 1) visible view with the id, in drawing order, e.g. `photo#2` in a grid. */
    private static View findNth(View v, int id, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // The count lives in an array shared across the recursion, so it keeps running across
        // branches; a view is counted before its children.
        if (v.getId() == id && --n[0] == 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findNth(((ViewGroup) v).getChildAt(i), id, n);
            if (f != null) return f;
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches exact text, or exact hint for empty fields.
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void shot(String file) throws Exception {
        View root = root();
        // At least 1×1, since createBitmap rejects a zero size, which a view has before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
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
        // A dialog or floating window in front is named before the texts, which are then read from
        // that window.
        if (root() != top().getWindow().getDecorView()) s.append("  window ").append(root().getClass().getName()).append('\n');
        dumpTexts(root(), s);
        if (ShadowToast.getLatestToast() != null) s.append("  toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        return s.toString();
    }

    private static void dumpFragment(Fragment f, StringBuilder s, String indent) {
        s.append(indent).append("fragment ").append(f.getClass().getName()).append(' ').append(f.getTag()).append(f.isHidden() ? " (hidden)" : "")
                .append(f instanceof FlutterFragment ? " route " + ((FlutterFragment) f).getInitialRoute() : "").append('\n');
        // Child fragments are read only from added fragments.
        if (f.isAdded()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) dumpFragment(c, s, indent + "  ");
        }
    }

    private static void dumpTexts(View v, StringBuilder s) {
        // Hidden subtrees add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append("  text \"").append(((TextView) v).getText()).append("\"\n");
        }
        // Web views show their URL, not their page text.
        if (v instanceof WebView) s.append("  web ").append(((WebView) v).getUrl()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
