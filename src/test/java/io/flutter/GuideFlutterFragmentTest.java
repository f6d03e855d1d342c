/*
 * Starts LauncherActivity on a first run and checks that the newest fragment is the guide Flutter
 * page opened on the launch_page link. It then calls User.agreePrivacyPolicy through the Flutter
 * bridge as Dart would, and checks the success reply and the stored guide version. Finally it
 * pumps the looper until one more fragment appears, and checks that this is a second guide page
 * opened on the launch_login link.
 */
package io.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.app.common.util.PrefsUtils;
import com.draravan.m.feature.launch.LauncherActivity;

import java.time.Duration;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideFlutterFragmentTest {

    @Test
    public void guideShownOnFirstStartAndAgreeingLeadsToLoginLaunchpad() throws Exception {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        List<Fragment> pages = splash.getSupportFragmentManager().getFragments();
        // The guide is the fragment added last.
        GuideFlutterFragment guide = (GuideFlutterFragment) pages.get(pages.size() - 1);
        // The initial route is a JSON object whose universalLink names the page to show.
        assertEquals("draravan://native.to/main/launch_page", new JSONObject(guide.getInitialRoute()).getString("universalLink"));

        String[] reply = {null};
        // Stands in for Dart calling the bridge channel. The plugin answers synchronously here, so
        // reply is already filled by the next assert.
        guide.getFlutterEngine().getDartExecutor().dispatchFromDart("zzc.flutter.bridge",
                new MethodCall("callNativePlugin", new JSONObject("{\"class\":\"User\",\"method\":\"agreePrivacyPolicy\",\"args\":{}}")),
                new MethodChannel.Result() {
                    public void success(Object r) { reply[0] = (String) r; }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", reply[0]);
        // Agreeing records the guide version, so this guide isn't shown again.
        assertEquals(5, PrefsUtils.getInt("guide_version_name", 0));

        // nobody is logged in: once the splash is ready the login launchpad follows
        for (int i = 0; i < 200 && splash.getSupportFragmentManager().getFragments().size() < pages.size() + 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        pages = splash.getSupportFragmentManager().getFragments();
        Fragment login = pages.get(pages.size() - 1);
        assertTrue(login instanceof GuideFlutterFragment);
        assertEquals("draravan://native.to/main/launch_login",
                new JSONObject(((GuideFlutterFragment) login).getInitialRoute()).getString("universalLink"));
    }
}
