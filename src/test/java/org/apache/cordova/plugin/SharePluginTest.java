package org.apache.cordova.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.widget.*;
import com.calneno.common.ui.AppActivity;
import com.draravan.m.R;
import com.draravan.m.network.NetworkEnvironment;
import java.util.*;
import org.apache.cordova.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    public static class Page extends AppActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onClick(android.view.View v) {
        }
    }

    private final List<String> answers = new ArrayList<>();
    private Backend backend;
    private Page page;
    private SharePlugin plugin;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.answer("/v2/share/link", "{\"status\":0,\"msg\":\"ok\",\"data\":\"https://m.travelhub.example/s/42\"}");
        NetworkEnvironment.setCustomHost(backend.url());
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
        page = Robolectric.buildActivity(Page.class).setup().get();
        plugin = new SharePlugin();
        plugin.cordova = new CordovaInterfaceImpl(page);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    public static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    private void share(String shareInfo) throws Exception {
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result.getStrMessage());
            }
        };
        plugin.execute("base_share", new CordovaArgs(new JSONArray().put(shareInfo)), callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject awaitAnswer() throws Exception {
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new JSONObject(answers.get(0));
    }

    private static LinearLayout targets() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_targets);
    }

    private static String clip() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pageShareOffersInstalledAppsAndCopiesTheBackendLink() throws Exception {
        install("com.facebook.katana");
        install("com.twitter.android");
        share("{\"shareUrl\":\"https://m.travelhub.example/hotel/1\"}");

        assertEquals(3, targets().getChildCount());
        targets().getChildAt(2).performClick();

        JSONObject answer = awaitAnswer();
        assertEquals(0, answer.getInt("status"));
        assertEquals("copy", answer.getString("data"));
        assertEquals("https://m.travelhub.example/s/42", clip());
        assertTrue(backend.requests().get(0).contains("platform=copy"));
    }

    @Test
    public void withNothingInstalledCopyIsTheOnlyTargetAndRunsAtOnce() throws Exception {
        share("{\"shareUrl\":\"https://m.travelhub.example/hotel/1\",\"sharePlatform\":[\"facebook\",\"line\",\"copy\"]}");

        assertEquals(0, awaitAnswer().getInt("status"));
        assertEquals("https://m.travelhub.example/s/42", clip());
    }

    @Test
    public void customItemsWinAndUninstalledOnesFallBackToThePlatformList() throws Exception {
        install("com.whatsapp");
        share("{\"actionItems\":[{\"actionId\":\"whatsapp\",\"name\":\"WA\"},{\"actionId\":\"copy\"},{\"actionId\":\"nope\"}]}");
        assertEquals(2, targets().getChildCount());
        assertEquals("WA", ((TextView) targets().getChildAt(0).findViewById(R.id.tv_share_name)).getText().toString());

        share("{\"actionItems\":[{\"actionId\":\"line\"}],\"sharePlatforms\":[\"whatsapp\",\"messenger\",\"copy\"]}");
        assertEquals(2, targets().getChildCount());
    }
}
