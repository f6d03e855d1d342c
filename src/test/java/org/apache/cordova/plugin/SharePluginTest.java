/*
 * Robolectric tests of the Share plugin's base_share action against a local Backend. setUp starts
 * the backend, makes it answer /v2/share/link with a short link, and selects it as the custom host
 * before opening the page; tearDown stops it. Apps are made to look installed through
 * Robolectric's package manager. Each test then reads the share targets from the latest dialog,
 * clicks one or not, and checks the reply, the clipboard and the requests the backend recorded.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.widget.*;
import com.draravan.m.R;
import com.draravan.m.network.NetworkEnvironment;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.Backend;
import device.Page;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    private Backend backend;
    private Page page;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.answer("/v2/share/link", "{\"status\":0,\"msg\":\"ok\",\"data\":\"https://m.travelhub.example/s/42\"}");
        // Both settings are made before the Page is created, so the page starts with the custom
        // host already selected.
        NetworkEnvironment.setCustomHost(backend.url());
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
        page = new Page("https://m.travelhub.example/hotel/1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Registers a bare PackageInfo carrying only the package name, on both the package and its
     * ApplicationInfo; no activities are declared for it.
     */
    public static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** The names of the targets the latest share dialog offers. */
    public static List<String> targets() {
        // Each child of ll_share_targets is one target, and its label is read from tv_share_name,
        // so the returned list follows the dialog's order.
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_targets);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_share_name)).getText().toString());
        }
        return names;
    }

    private void share(String shareInfo) {
        page.send("Share", "base_share", "[" + shareInfo + "]");
        // Runs the work the call queued on the main looper, so the dialog is shown before
        // targets() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the first item of the primary clip; with nothing copied, getPrimaryClip gives null and
     * this throws.
     */
    private static String clip() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pageShareOffersInstalledAppsAndCopiesTheBackendLink() {
        install("com.facebook.katana");
        install("com.twitter.android");
        share("{\"shareUrl\":\"https://m.travelhub.example/hotel/1\"}");

        // Only the Facebook and X packages are installed, and Copy link comes after them, so index
        // 2 below is Copy link.
        assertEquals(List.of("Facebook", "X", "Copy link"), targets());
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_targets);
        String reply = page.after(() -> list.getChildAt(2).performClick());
        assertTrue(reply, reply.contains("\"status\":0,") && reply.contains("\"data\":\"copy\""));
        assertEquals("https://m.travelhub.example/s/42", clip());
        // The first recorded request is the link request, and its query or body must name the copy
        // platform.
        assertTrue(backend.requests().get(0).contains("platform=copy"));
    }

    @Test
    public void theSharePlatformSpellingListsTheTargets() {
        install("com.twitter.android");
        // No target is clicked here: the reply and the clipboard show that a list holding only
        // copy is acted on at once.
        String reply = page.exec("Share", "base_share", "[{\"shareUrl\":\"https://m.travelhub.example/hotel/1\",\"sharePlatform\":[\"copy\"]}]");

        assertTrue(reply, reply.contains("\"status\":0,"));
        assertEquals("https://m.travelhub.example/s/42", clip());
    }

    @Test
    public void customItemsWinAndUninstalledOnesFallBackToThePlatformList() {
        install("com.whatsapp");
        // whatsapp is installed and shown under its custom name WA, copy keeps the label Copy
        // link, and nope is left out.
        share("{\"actionItems\":[{\"actionId\":\"whatsapp\",\"name\":\"WA\"},{\"actionId\":\"copy\"},{\"actionId\":\"nope\"}]}");
        assertEquals(List.of("WA", "Copy link"), targets());

        // The only custom item, line, is not installed, so the targets come from sharePlatforms
        // instead: WhatsApp is installed, messenger is not, and copy is always offered.
        share("{\"actionItems\":[{\"actionId\":\"line\"}],\"sharePlatforms\":[\"whatsapp\",\"messenger\",\"copy\"]}");
        assertEquals(List.of("WhatsApp", "Copy link"), targets());
    }
}
