import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import backend.Backend;
import com.draravan.m.network.NetworkEnvironment;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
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
            case "click": clickable(find(line.substring(6).trim())).performClick(); idle(300); break;
            case "longclick": find(line.substring(10).trim()).performLongClick(); idle(300); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); idle(300); break;
            case "back": top().onBackPressed(); idle(300); break;
            case "close": while (!stack.isEmpty()) end(stack.remove(stack.size() - 1)); break;
            case "shot": shot(w[1]); break;
            case "dump": System.out.print(dump()); break;
            case "backend": backend(w[1], w[2]); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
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
                String[] kt = kv[0].split(":", 2); // key:int for an int extra
                if (kt.length == 1) intent.putExtra(kv[0], kv[1]);
                else if (kt[1].equals("int")) intent.putExtra(kt[0], Integer.parseInt(kv[1]));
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
        if (c == null) {
            List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(intent, 0);
            if (r.isEmpty()) {
                System.out.println("  (no activity of the app for " + intent.toUri(0) + ")");
                return;
            }
            c = new ComponentName(app, r.get(0).activityInfo.name);
            intent.setComponent(c);
        }
        if (!c.getPackageName().equals(app.getPackageName())) return;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // singleTask or FLAG_ACTIVITY_CLEAR_TOP: the running instance is brought back and gets the intent
        if (app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls || stack.get(i).get().isFinishing()) continue;
                while (stack.size() > i + 1) end(stack.remove(stack.size() - 1));
                System.out.println("  new intent " + cls.getName() + extras(intent));
                stack.get(i).pause().newIntent(intent).resume();
                return;
            }
        }
        System.out.println("  start " + cls.getName() + extras(intent));
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper for ms of clock time, letting background threads work, and follows started activities. */
    private void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            while ((next = shadowOf(app).getNextStartedService()) != null) System.out.println("  service " + next.toUri(0));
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
    }

    private static String extras(Intent intent) {
        StringBuilder s = new StringBuilder();
        Bundle b = intent.getExtras();
        for (String k : b == null ? new TreeSet<String>() : new TreeSet<>(b.keySet())) s.append(' ').append(k).append('=').append(b.get(k));
        return s.toString();
    }

    private static void end(ActivityController<? extends Activity> c) {
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    private View find(String what) {
        View root = top().getWindow().getDecorView();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) v = findText(root, what);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    /** A tap on a view lands on it or on its nearest clickable parent. */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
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
        return s.toString();
    }

    private static void dumpFragment(Fragment f, StringBuilder s, String indent) {
        s.append(indent).append("fragment ").append(f.getClass().getName()).append(' ').append(f.getTag()).append(f.isHidden() ? " (hidden)" : "").append('\n');
        if (f.isAdded()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) dumpFragment(c, s, indent + "  ");
        }
    }

    private static void dumpTexts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append("  text \"").append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
