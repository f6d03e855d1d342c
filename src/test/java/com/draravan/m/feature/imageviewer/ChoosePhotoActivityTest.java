/*
 * Drives the photo picker and preview screens under Robolectric, using pictures registered through
 * MediaStoreDevice from a temporary folder. The tests cover the selection limit and the result it
 * returns, a background grid load for a fragment that was never attached, the album list after a
 * back-stack round trip, the preview's result once its only pick is unchecked, the viewer opened
 * from stored JSON, and thumbnail decoding with the thumbnail size at 0. Grids are filled from a
 * pool thread, so the loaded helper waits for rows before anything is tapped.
 */
package com.draravan.m.feature.imageviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.common.util.PrefsUtils;
import com.draravan.m.lib.R;
import com.draravan.m.model.PhotosPluginInfo;
import com.draravan.m.view.PhotoPicker.PhotoLoader;

import device.MediaStoreDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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
    /**
     * Gives each test a fresh directory that is deleted afterwards. Album names become its
     * subdirectories.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates an empty file at album/name and registers its absolute path with MediaStoreDevice so
     * the picker's queries find it. It returns that path so results can be compared.
     */
    private String picture(String album, String name) throws Exception {
        File f = new File(dir.getRoot(), album + "/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        MediaStoreDevice.add(RuntimeEnvironment.getApplication(), f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds. Each round idles the main looper so
     * adapter updates posted from the pool thread reach the RecyclerView, until it shows at least
     * rows children. The list is returned even on timeout, so a slow load surfaces as a failed
     * find or click.
     */
    private static RecyclerView loaded(RecyclerView list, int rows) throws Exception {
        for (int i = 0; i < 200 && list.getChildCount() < rows; i++) { // the pool thread loads the rows
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void selectsUpToTheMaximumAndSendsThePaths() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        picture("Camera", "beach.png");
        String dog = picture("Camera", "dog.png");
        String hill = picture("Trips", "hill.png");
        ChoosePhotoActivity activity = Robolectric.buildActivity(ChoosePhotoActivity.class,
                ChoosePhotoActivity.createIntentWithMaximum(app, 2, 0, false)).setup().get();
        RecyclerView grid = loaded(activity.findViewById(R.id.camera_rv), 3);
        // newest first: hill, dog, beach; the third tap is refused at the maximum of 2
        for (int i = 0; i < 3; i++) grid.getChildAt(i).findViewById(R.id.photo).performClick();
        // The refused tap shows the limit message formatted with the maximum, 2.
        assertEquals(app.getString(R.string.common_select_up_image, 2), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals(ChoosePhotoActivity.RESULT_SELECTED, shadowOf(activity).getResultCode());
        // Paths come back in tap order, hill then dog, and the refused beach is not included.
        assertArrayEquals(new String[] {hill, dog}, shadowOf(activity).getResultIntent().getStringArrayExtra("param_data"));
    }

    @Test
    public void gridLoadEndsQuietlyOnceTheUserHasLeft() {
        // detached: no activity to query with or to finish
        new AllPhotoFragment.LoadPhotosTask(AllPhotoFragment.newInstance(null, "", new ArrayList<>())).run();
    }

    @Test
    public void albumListComingBackFromTheBackStackStillOpensAnAlbum() throws Exception {
        picture("Trips", "hill.png");
        ChoosePhotoActivity activity = Robolectric.buildActivity(ChoosePhotoActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow installs the album list at once. Replacing it with an empty Fragment on the
        // back stack destroys its view, and popping brings it back, so the album click below must
        // work with the recreated view.
        fm.beginTransaction().replace(R.id.photo_content, FolderPhotoFragment.newInstance(activity)).commitNow();
        fm.beginTransaction().replace(R.id.photo_content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();

        // Trips is the only album, so the first row opens it and the screen title becomes its
        // name.
        loaded(activity.findViewById(R.id.camera_rv), 1).getChildAt(0).performClick();
        assertEquals("Trips", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void previewBackHandsBackASelectionEmptiedThere() {
        PhotosPluginInfo info = new PhotosPluginInfo();
        PhotosPluginInfo.PhotosEntity photo = new PhotosPluginInfo.PhotosEntity();
        photo.setUrl("a.png");
        info.setPhotos(Collections.singletonList(photo));
        Intent intent = PhotosBrowserPluginActivity.createPreviewIntent(RuntimeEnvironment.getApplication(), info,
                new ArrayList<>(Arrays.asList("a.png")), true, 9, 0);
        PhotosBrowserPluginActivity preview = Robolectric.buildActivity(PhotosBrowserPluginActivity.class, intent).setup().get();
        // Unchecks the only selected photo. Pressing back then reports RESULT_CHANGED with an
        // empty backImg list instead of the original selection.
        preview.findViewById(R.id.isCheck).performClick();
        preview.onBackPressed();
        assertEquals(ChoosePhotoActivity.RESULT_CHANGED, shadowOf(preview).getResultCode());
        assertEquals(Collections.emptyList(), shadowOf(preview).getResultIntent().getStringArrayListExtra("backImg"));
    }

    @Test
    public void viewerOpensStoredDataWithNoPhotosAndAnEmptyIndex() {
        // Stored under the activity's TAG key as a JSON array: a title, an empty photo list and an
        // empty index string. EXTRA_IMAGE_VIEW makes the activity open in viewer mode with this
        // data.
        PrefsUtils.putString(PhotosBrowserPluginActivity.TAG, "[\"Trip\",[],\"\"]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosBrowserPluginActivity.class)
                .putExtra(PhotosBrowserPluginActivity.EXTRA_IMAGE_VIEW, true);
        PhotosBrowserPluginActivity viewer = Robolectric.buildActivity(PhotosBrowserPluginActivity.class, intent).setup().get();
        // The pager ends up with zero pages rather than failing on the empty list or index.
        assertEquals(0, viewer.photoViewPager.getAdapter().getCount());
    }

    @Test
    public void thumbnailWithCroppingOffDecodesThePhotoWhole() throws Exception {
        File png = dir.newFile("wide.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a 40 by 30 PNG, so a whole decode keeps a width of 40.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoLoader.PhotoItem item = new PhotoLoader.PhotoItem();
        item.path = png.getAbsolutePath();
        // The thumbnail size is static, so it is reset to 150 in finally to keep later tests from
        // decoding with size 0.
        PhotoLoader.setThumbSize(0);
        try {
            assertEquals(40, PhotoLoader.getBitmap(RuntimeEnvironment.getApplication(), item).getWidth());
        } finally {
            PhotoLoader.setThumbSize(150);
        }
    }
}
