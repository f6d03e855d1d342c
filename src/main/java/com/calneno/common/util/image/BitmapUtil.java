/*
 * Static helpers that scale and crop bitmaps, and that turn an ImageView's drawable or a WebView's
 * rendering into saved images. Both public album-save methods obtain a Bitmap and funnel into the
 * private saveToAlbum. Before Android Q it uses the legacy MediaStore insert; from Q on it creates
 * a MediaStore entry under Pictures and deletes the entry if writing fails. saveToUri instead
 * writes into the app cache and exposes the file through a FileProvider. The save methods report
 * failure as false or null rather than throwing.
 */
package com.calneno.common.util.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片工具：缩放、裁剪、保存到相册、分享用文件
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static Bitmap scale(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * 裁剪，recycle 为 true 时回收原图（结果与原图不同时）
     */
    public static Bitmap crop(Bitmap src, int x, int y, int width, int height, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(src, x, y, width, height);
        // Bitmap.createBitmap can return the source itself when the region covers it whole, and
        // recycling it then would destroy the result.
        if (recycle && result != src) {
            src.recycle();
        }
        return result;
    }

    /**
     * 把 WebView 的整页内容保存到系统相册
     */
    public static boolean saveWebViewImage(WebView webView, String name) {
        // Catching Throwable also turns an OutOfMemoryError from a very tall bitmap into a false
        // result.
        try {
            @SuppressWarnings("deprecation")
            int height = (int) (webView.getContentHeight() * webView.getScale());
            if (webView.getWidth() <= 0 || height <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bitmap));
            return saveToAlbum(webView.getContext(), bitmap, name);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 ImageView 当前显示的图片保存到系统相册
     */
    public static boolean saveToAlbum(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return false;
        }
        Bitmap bitmap;
        // Uses the drawable's own bitmap when it has one. Otherwise it renders the drawable into a
        // new ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, so the view's size is used instead.
            // If that is also 0, as before layout, nothing is saved.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight();
            if (w <= 0 || h <= 0) {
                return false;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        // The millisecond timestamp makes names of successive saves differ.
        return saveToAlbum(context, bitmap, "IMG_" + System.currentTimeMillis());
    }

    private static boolean saveToAlbum(Context context, Bitmap bitmap, String name) {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The legacy call returns the new entry's Uri string, or null on failure.
            return MediaStore.Images.Media.insertImage(resolver, bitmap, name, null) != null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Q on, which the version check above guarantees.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the stream is null, compression fails or an exception is thrown. It removes
        // the half-written MediaStore row so no empty image stays in the gallery.
        resolver.delete(uri, null, null);
        return false;
    }

    /**
     * 把图片写到缓存目录 images/ 下，返回可分享的 FileProvider Uri（authority 为 包名.fileprovider）
     *
     * @param format 为 null 时用 JPEG
     */
    @Nullable
    public static Uri saveToUri(Context context, @Nullable Bitmap bitmap, String name, @Nullable Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Every format other than PNG gets a .jpg extension. The same name overwrites the previous
        // file in the directory.
        File file = new File(dir, name + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // getUriForFile throws unless the provider's configured paths cover this cache
            // directory; that exception is caught and yields null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 媒体库图片的 content Uri
     */
    public static Uri getImageUri(long mediaId) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /**
     * 图片 EXIF 中的旋转角度（0/90/180/270）
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // getRotationDegrees maps the orientation tag to 0, 90, 180 or 270. Unreadable or
            // missing files reach the catch and give 0.
            return exif.getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }
}
