/*
 * Tests the screenshot share flow on a BrowserActivity built through Page. A screenshot showing up
 * in the media store leads to a ShareImageDialog offering the installed share targets; two quick
 * screenshots leave one dialog; a stopped ScreenshotDetector leaves no thread behind; long text in
 * the composed image wraps; and ShareHandler turns activity results into Cordova statuses.
 * SharePluginTest.install fakes the target apps, and targets() reads what the dialog offered.
 */
package com.draravan.feature.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.View;
import com.app.common.util.DensityUtils;
import com.draravan.m.R;
import com.draravan.m.feature.browser.BrowserActivity;
import com.draravan.m.tool.image.ScreenshotDetector;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareHandlerTest {
    /**
     * Each test gets its own page, because JUnit builds a new test object per method.
     */
    private final BrowserActivity page = new Page("https://m.travelhub.example/").activity;

    @Test
    public void screenshotIsComposedAndOfferedToFacebookAndTwitter() throws Exception {
        SharePluginTest.install("com.facebook.katana");
        SharePluginTest.install("com.twitter.android");
        // The system's part, as the runner's screenshot: a new picture in the media store, observers told
        File image = new File(page.getCacheDir(), "Screenshot.png");
        // A real PNG file is written so the detector has a picture to load from the media store
        // entry.
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreDevice.add(page, image.getPath());
        page.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Polls at most 100 rounds, about 7 s, until the latest dialog is the share dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ShareImageDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        // Both installed apps are offered, in this order and under these labels.
        assertEquals(List.of("Facebook", "X"), SharePluginTest.targets());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_preview).getVisibility());
    }

    @Test
    public void twoQuickScreenshotsLeaveOneShareDialog() throws Exception {
        SharePluginTest.install("com.facebook.katana");
        for (int i = 0; i < 2; i++) {
            // The events are fed straight to the page, without going through detection.
            ScreenShotEvent shot = new ScreenShotEvent();
            shot.bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            page.onScreenShotEvent(shot);
        }
        Thread.sleep(2000); // both share images are composed before the main thread runs again
        shadowOf(Looper.getMainLooper()).idle();
        // Only dialogs still showing are counted, so a dialog already dismissed does not count.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareImageDialog && d.isShowing()).count());
    }

    @Test
    public void stoppedDetectorLeavesNoThread() throws Exception {
        long before = detectorThreads();
        // The callback returns false; stop() comes right after start(), and the loop then allows
        // about 2 s for the thread to end.
        new ScreenshotDetector(page).start((uri, time) -> false).stop();
        for (int i = 0; i < 100 && detectorThreads() > before; i++) Thread.sleep(20);
        assertEquals(before, detectorThreads());
    }

    private static long detectorThreads() {
        // Threads are matched by their exact name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ScreenshotDetector")).count();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contentWiderThanTheRoomBesideTheLogoWrapsToASecondLine() {
        ScreenShotEvent shot = new ScreenShotEvent();
        shot.bitmap = Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888);
        shot.title = "T";
        TextPaint paint = new TextPaint();
        paint.setTextSize(DensityUtils.sp(14));
        StringBuilder content = new StringBuilder("x"); // fits in width - 70dp, not in the width - 80dp right of the logo
        while (paint.measureText(content + "x") <= 360 - DensityUtils.dp(70)) content.append('x');
        shot.content = content.toString();
        Bitmap image = new ScreenshotDetector(page).buildShareBitmap(shot);
        // The bottom-right pixel is taken as the background colour.
        int bg = image.getPixel(image.getWidth() - 1, image.getHeight() - 1);
        boolean drawn = false;
        // The scan starts below the 200 px screenshot, 40 dp further down and one line of font
        // spacing lower, right of 80 dp, which is where a wrapped second line would be; any pixel
        // that differs from the background counts as drawn.
        for (int y = 200 + DensityUtils.dp(40) + (int) paint.getFontSpacing(); y < image.getHeight(); y++) {
            for (int x = DensityUtils.dp(80); x < image.getWidth(); x++) drawn |= image.getPixel(x, y) != bg;
        }
        assertTrue(drawn);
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
                // Keeps only the digits of the "status" field from each JSON answer.
                answers.add(result.getStrMessage().replaceAll(".*\"status\":(\\d+).*", "$1"));
            }
        };
        ShareHandler share = new ShareHandler().setCordova(new CordovaInterfaceImpl(page), callback);
        // The listener records each share status ShareHandler reports.
        share.setResultListener(target -> heard.add(target.getShareStatus()));
        share.show(page, new ShareInfo());
        shadowOf(Looper.getMainLooper()).idle();

        // Two request codes arrive, one with RESULT_OK and one with RESULT_CANCELED, and then the
        // dialog is cancelled.
        share.onActivityResult(0x12, Activity.RESULT_OK, null);
        share.onActivityResult(0x13, Activity.RESULT_CANCELED, null);
        share.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // These three events give exactly two Cordova answers, "0" and then "1002", and one
        // listener call with the cancelled status.
        assertEquals(List.of("0", "1002"), answers);
        assertEquals(List.of(SharePlatform.STATUS_CANCELLED), heard);
    }
}
