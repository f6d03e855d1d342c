/*
 * Starts a picture request from the camera, a gallery or a subclass's chooser, and turns the
 * answer into a list of Uris for one listener. getPictures stores the listener and starts an
 * activity, through the Fragment when one is set and otherwise through the Activity. The host must
 * pass its activity result to onActivityResult, which builds the list and calls deliver. deliver
 * clears the listener before calling it, so each request ends in at most one callback, and that
 * callback may start the next request. The overloads that take a CordovaPlugin start the activity
 * through the plugin and keep whatever listener getPictures last stored.
 */
package org.apache.cordova.tool;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import org.apache.cordova.CordovaPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册或相机获取图片. 结果由 onActivityResult 转交(有 CordovaPlugin 时结果先到插件).
 */
public abstract class PictureChooser {
    /**
     * Values accepted by getPictures; any other value, SOURCE_CHOOSER included, goes to goChooser.
     */
    public static final int SOURCE_CAMERA = 0;
    public static final int SOURCE_CHOOSER = 1;
    public static final int SOURCE_ALBUM = 2;

    /**
     * Request codes onActivityResult uses to claim a result; any other code is left to the caller.
     */
    public static final int REQUEST_ALBUM = 0x5101;
    public static final int REQUEST_CAMERA = 0x5102;
    /**
     * 自定义相册选择完成的 resultCode, 图片路径为 "param_data" (String[])
     */
    private static final int RESULT_ALBUM_SELECTED = 21112;

    public interface OnPicturesListener {
        void onResult(boolean success, List<Uri> uris);
    }

    public interface OnPictureListener {
        void onResult(boolean success, Uri uri);
    }

    protected final Activity mActivity;
    /**
     * When set, results come back to this Fragment's onActivityResult instead of the Activity's.
     */
    private Fragment mFragment;
    /**
     * Listener of the request in progress; it is null once deliver has run, so late or repeated
     * results reach nobody.
     */
    private OnPicturesListener mListener;

    public PictureChooser(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 由 Fragment 启动时结果回到 Fragment
     */
    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * @param source    SOURCE_CAMERA, SOURCE_CHOOSER 或 SOURCE_ALBUM
     * @param max       最多选择张数
     * @param chooseMax 已选择的张数
     */
    public void getPictures(int source, int max, int chooseMax, OnPicturesListener listener) {
        mListener = listener;
        switch (source) {
            case SOURCE_CAMERA:
                goCamera();
                break;
            case SOURCE_ALBUM:
                goAlbum(max, chooseMax);
                break;
            default:
                goChooser(null, max, chooseMax);
                break;
        }
    }

    public void getPicture(int source, OnPictureListener listener) {
        // Asks for one picture: max 1 with none chosen leaves 1 - 0 = 1, which is not above 1, so
        // the default gallery intent allows a single pick. The list is never null, and an empty
        // one becomes a null Uri.
        getPictures(source, 1, 0, (success, uris) ->
                listener.onResult(success, uris.isEmpty() ? null : uris.get(0)));
    }

    public void goAlbum(int max, int chooseMax) {
        startActivityForResult(getCustomAlbumIntent(mActivity, max, chooseMax, false, false, null, null), REQUEST_ALBUM);
    }

    public void goAlbum(CordovaPlugin plugin, int max, int chooseMax) {
        // The result arrives at the plugin first; the listener runs only once it is passed on to
        // onActivityResult.
        plugin.cordova.startActivityForResult(plugin,
                getCustomAlbumIntent(mActivity, max, chooseMax, false, false, null, null), REQUEST_ALBUM);
    }

    public void goCamera() {
        // Without EXTRA_OUTPUT the camera returns only a small Bitmap in the "data" extra, which
        // onActivityResult saves to a file.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void goCamera(CordovaPlugin plugin) {
        plugin.cordova.startActivityForResult(plugin, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * 未选择图片
     */
    public void cancel() {
        // Reports failure with an empty list rather than null, so listeners may read it without a
        // null check.
        deliver(false, new ArrayList<>());
    }

    /**
     * 相册页面的 Intent, 默认为系统图片选择
     */
    protected Intent getCustomAlbumIntent(Context context, int max, int chooseMax,
                                          boolean isSelectFolder, boolean isSelectBase64, String key, String secret) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is allowed only when more than one pick remains: max 9 with 7 chosen
        // leaves 2 and allows it, while max 9 with 8 chosen leaves 1 and does not.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max - chooseMax > 1);
        return intent;
    }

    /**
     * 让用户选择相机或相册
     */
    protected abstract void goChooser(String title, int max, int chooseMax);

    protected abstract void goChooser(CordovaPlugin cordova, String title, int max, int chooseMax);

    protected void startActivityForResult(Intent intent, int requestCode) {
        // Any exception from starting, such as no activity handling the intent, ends the request
        // at once through cancel.
        try {
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            cancel();
        }
    }

    /**
     * @return 是否为本类发起的请求
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for foreign request codes so the host can route the result elsewhere.
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
            return false;
        }
        List<Uri> uris = new ArrayList<>();
        // A missing data Intent, or a result code not handled below, leaves the list empty, so the
        // listener gets false.
        if (requestCode == REQUEST_ALBUM && data != null) {
            // The custom album answers with its own result code and plain file paths, which become
            // file Uris.
            if (resultCode == RESULT_ALBUM_SELECTED) {
                String[] files = data.getStringArrayExtra("param_data");
                if (files != null) {
                    for (String file : files) {
                        uris.add(Uri.fromFile(new File(file)));
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // Several picks come as ClipData, while a single pick may come only as getData, so
                // ClipData is read first.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            // The camera's thumbnail Bitmap; anything else under "data", or a failed save, yields
            // no Uri.
            Object bitmap = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (bitmap instanceof Bitmap) {
                Uri uri = saveCameraBitmap((Bitmap) bitmap);
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        // success is true only when at least one Uri was collected; true is returned either way,
        // because the request code was ours.
        deliver(!uris.isEmpty(), uris);
        return true;
    }

    private Uri saveCameraBitmap(Bitmap bitmap) {
        // One file per capture in the app cache directory, named by the clock in milliseconds.
        File file = new File(mActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; any write failure returns null, and onActivityResult then
            // reports no picture.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(boolean success, List<Uri> uris) {
        // Cleared before the call so that a listener which starts a new request keeps its new
        // listener.
        OnPicturesListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onResult(success, uris);
        }
    }
}
