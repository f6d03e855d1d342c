package com.draravan.m.feature.imageviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.draravan.m.lib.R;

import device.MediaStoreDevice;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private String picture(String album, String name) throws Exception {
        File f = new File(dir.getRoot(), album + "/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        MediaStoreDevice.add(RuntimeEnvironment.getApplication(), f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    @Test
    public void selectsUpToTheMaximumAndSendsThePaths() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        picture("Camera", "beach.png");
        String dog = picture("Camera", "dog.png");
        String hill = picture("Trips", "hill.png");
        ChoosePhotoActivity activity = Robolectric.buildActivity(ChoosePhotoActivity.class,
                ChoosePhotoActivity.createIntentWithMaximum(app, 2, 0, false)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.camera_rv);
        for (int i = 0; i < 200 && grid.getChildCount() < 3; i++) { // the pool thread loads the bucket
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // newest first: hill, dog, beach; the third tap is refused at the maximum of 2
        for (int i = 0; i < 3; i++) grid.getChildAt(i).findViewById(R.id.photo).performClick();
        assertEquals(app.getString(R.string.common_select_up_image, 2), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals(ChoosePhotoActivity.RESULT_SELECTED, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] {hill, dog}, shadowOf(activity).getResultIntent().getStringArrayExtra("param_data"));
    }
}
