/*
 * Drives the debug screen FunTestActivity: the build label, the log-level dialog, the network host
 * dialog and its custom-host check, and the version-URL rewrite. A fresh screen is built for each
 * test instance as a field. The helpers click a row, idle the main looper so the dialog appears,
 * and locate dialog views by their shown text or hint.
 */
package com.draravan.m.feature.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.draravan.m.R;
import com.draravan.m.network.NetworkEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunTestActivityTest {
    private final FunTestActivity screen = Robolectric.buildActivity(FunTestActivity.class).setup().get();

    /**
     * Depth-first search returning the first view whose text, or whose hint for an EditText,
     * equals text, or null. An EditText is a TextView, so its text is checked before its hint.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof EditText && text.equals(String.valueOf(((EditText) v).getHint()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the most recent dialog, which is an earlier one if this click opened none.
     */
    private Dialog click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void pick(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsTheBuildAndTheLogLevelDialogChangesTheLabel() {
        String version = ((TextView) screen.findViewById(R.id.versionNameTv)).getText().toString();
        // The version is the failure message. The label must start with v and end with " release".
        assertTrue(version, version.matches("v.* release"));

        pick(click(R.id.switchLogLevelLayout), "WARN");
        assertEquals("WARN", ((TextView) screen.findViewById(R.id.switchLogLevelTv)).getText().toString());
    }

    @Test
    public void hostRulesAndTheCustomHostPattern() {
        NetworkEnvironment.setHost(NetworkEnvironment.HOST_CUSTOM);
        // Choosing the custom host while none is stored still reports the online host.
        assertEquals(NetworkEnvironment.HOST_ONLINE, NetworkEnvironment.getCurrentHost());
        // Each host is typed into the custom-host field and confirmed. The dialog must close
        // exactly for the host beginning with "m.", so localhost and the leading-hyphen host are
        // refused and leave it open.
        for (String host : new String[] {"localhost", "-a.example", "m.dev-1.example"}) {
            Dialog dialog = click(R.id.switchNetHostLayout);
            View field = find(dialog.getWindow().getDecorView(), "或输入自定义域名");
            ((EditText) field).setText(host);
            field.performClick();
            pick(dialog, "确定");
            assertEquals(host, host.startsWith("m."), !dialog.isShowing());
        }

        assertEquals(NetworkEnvironment.HOST_CUSTOM, NetworkEnvironment.getCurrentHost());
        assertEquals("m.dev-1.example", NetworkEnvironment.getCustomHost());
        assertEquals("https://m.dev-1.example", NetworkEnvironment.getApiHost());
        NetworkEnvironment.setCustomHost("http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", NetworkEnvironment.getApiHost());
        // The label still shows the host accepted through the dialog, not the one set directly
        // afterwards.
        assertEquals("m.dev-1.example", ((TextView) screen.findViewById(R.id.switchNetHostTv)).getText().toString());
    }

    @Test
    public void versionUrlAsksToSwitchOnlyWhenItsEnvironmentDiffersFromTheBuild() {
        String url = "https://m.travelhub.example/__version.php?select_name=a";
        // With only select_name, the rewrite returns "" and shows no dialog. Adding branch_name
        // makes it ask with a dialog.
        assertEquals("", FunTestActivity.rewriteVersionUrl(screen, Uri.parse(url)));
        assertNull(ShadowDialog.getLatestDialog());
        FunTestActivity.rewriteVersionUrl(screen, Uri.parse(url + "&branch_name=b"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
