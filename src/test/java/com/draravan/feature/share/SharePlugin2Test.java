package com.draravan.feature.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.draravan.m.R;
import com.draravan.m.tool.image.ScreenshotDetector;
import java.util.*;
import org.apache.cordova.*;
import org.apache.cordova.plugin.SharePluginTest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharePlugin2Test {
    private final SharePluginTest.Page page = Robolectric.buildActivity(SharePluginTest.Page.class).setup().get();

    @Test
    public void screenshotIsComposedAndOfferedToFacebookAndTwitter() {
        SharePluginTest.install("com.facebook.katana");
        SharePluginTest.install("com.twitter.android");
        SharePluginTest.install("jp.naver.line.android");
        ScreenShotEvent event = new ScreenShotEvent();
        event.bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Bitmap composed = new ScreenshotDetector(page).buildShareBitmap(event);
        assertTrue(composed.getHeight() > 400);

        ShareInfo info = new ShareInfo();
        info.setSharePlatforms(new ArrayList<>(List.of("line", "copy")));
        new SharePlugin2().showTargetDialog(page, info, composed, event.bitmap);
        shadowOf(Looper.getMainLooper()).idle();

        ShareImageDialog dialog = (ShareImageDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.ll_share_targets)).getChildCount());
        ImageView preview = dialog.findViewById(R.id.iv_share_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(composed, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void resultCodesMapToShareStatuses() throws Exception {
        SharePluginTest.install("com.facebook.katana");
        SharePluginTest.install("com.twitter.android");
        List<String> answers = new ArrayList<>();
        List<Integer> heard = new ArrayList<>();
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result.getStrMessage().replaceAll(".*\"status\":(\\d+).*", "$1"));
            }
        };
        SharePlugin2 share = new SharePlugin2().setCordova(new CordovaInterfaceImpl(page), callback);
        share.setResultListener(target -> heard.add(target.getShareStatus()));
        share.show(page, new ShareInfo());
        shadowOf(Looper.getMainLooper()).idle();

        share.onActivityResult(0x12, Activity.RESULT_OK, null);
        share.onActivityResult(0x13, Activity.RESULT_CANCELED, null);
        share.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("0", "1002"), answers);
        assertEquals(List.of(SharePlatform.STATUS_CANCELLED), heard);
    }
}
