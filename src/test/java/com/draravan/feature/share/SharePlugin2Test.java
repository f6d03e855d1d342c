package com.draravan.feature.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import com.draravan.m.R;
import com.draravan.m.feature.browser.BrowserActivity;
import device.MediaStoreDevice;
import device.Page;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.apache.cordova.*;
import org.apache.cordova.plugin.SharePluginTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharePlugin2Test {
    private final BrowserActivity page = new Page("https://m.travelhub.example/").activity;

    @Test
    public void screenshotIsComposedAndOfferedToFacebookAndTwitter() throws Exception {
        SharePluginTest.install("com.facebook.katana");
        SharePluginTest.install("com.twitter.android");
        // The system's part, as the runner's screenshot: a new picture in the media store, observers told
        File image = new File(page.getCacheDir(), "Screenshot.png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreDevice.add(page, image.getPath());
        page.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ShareImageDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertEquals(List.of("Facebook", "X"), SharePluginTest.targets());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_preview).getVisibility());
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
