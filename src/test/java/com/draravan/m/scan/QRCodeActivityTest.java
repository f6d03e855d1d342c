/*
 * Drives the QR scanner screen end to end under Robolectric with the camera permission granted.
 * The camera helper stands in for the camera app: it reads the capture intent the screen started,
 * writes a PNG where that intent asked for the picture, returns RESULT_OK and drains the main
 * looper so the screen can handle the picture. The test checks two things. A picture without a
 * code shows the not-found toast and leads to a second capture request. A readable code is routed
 * on and the screen finishes.
 */
package com.draravan.m.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.lib.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the camera app: the picture goes to the capture's output (a cache file behind the app's FileProvider), OK. */
    private void camera(Activity activity, String png) throws Exception {
        // getNextStartedActivity pops the queue, so each call consumes one capture request; the
        // second call only passes because the screen started a new capture after the failed
        // picture.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is resolved under the cache directory, so the copy lands where the
        // screen reads it; Files.copy without a replace option throws if that file already exists.
        Files.copy(Paths.get(png), new File(app.getCacheDir(), output.getPath()).toPath());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Idling lets the work the result posted to the main looper run before the toast or the
        // next intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pictureWithoutCodeAsksAgainAndTheCodeReadIsOpened() throws Exception {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        Activity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        camera(activity, "scripts/data/24-noqr.png");
        assertEquals(app.getString(R.string.qr_code_not_found), ShadowToast.getTextOfLatestToast());

        camera(activity, "scripts/data/24-qr.png");
        // the router hands a web URL to the home, which opens it in the browser screen
        assertEquals("https://m.travelhub.example/help", shadowOf(app).getNextStartedActivity().getStringExtra(HomeActivity.EXTRA_URL));
        assertTrue(activity.isFinishing());
    }
}
