/*
 * Processes image entries off the main thread on a fixed pool of two threads. For each ImageInfo
 * it reads the bounds and stores the size. When base64 is requested, it decodes a downsampled
 * copy, compresses it to JPEG at quality 80 and stores a data URL with the decoded size.
 * processImages handles the whole list in order on one pool thread and swallows per-image
 * exceptions so one bad image does not stop the rest. It then posts onDone to the main thread
 * once.
 */
package com.calneno.common.tool.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calneno.common.util.image.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片处理线程池
 */
public final class ThreadPool {
    /** 转 base64 时长边的最大像素 */
    private static final int MAX_SIDE = 1280;

    private static final ThreadPool INSTANCE = new ThreadPool();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * 在后台依次处理图片（读取尺寸，需要时压缩并转为 base64 data URL），完成后在主线程回调 onDone
     */
    public void processImages(Context context, List<ImageInfo> images, Runnable onDone) {
        // Only the application context is captured by the background task, not the caller's
        // context.
        Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            for (ImageInfo info : images) {
                try {
                    process(appContext, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // onDone is posted exactly once after the loop, even if every image failed.
            new Handler(Looper.getMainLooper()).post(onDone);
        });
    }

    private static void process(Context context, ImageInfo info) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass decodes bounds only; the stream is opened again below because this one
        // has been consumed.
        try (InputStream in = open(context, info.getSrcPath())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        info.setSize(bounds.outWidth, bounds.outHeight);
        // When the bounds decode fails, the width and height are not positive; then, or when
        // base64 is not needed, only the size is stored.
        if (!info.isNeedBase64() || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while the halved long side is still at least 1280: a long side of
        // 4000 gives 2 (about 2000 px), and 2560 gives 2 (1280 px); below 2560 the sample stays 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(context, info.getSrcPath())) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The size is overwritten with the decoded, downsampled dimensions so it matches the
        // encoded JPEG.
        info.setSize(bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        info.setBase64("data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    private static InputStream open(Context context, String path) throws Exception {
        Uri uri = Uri.parse(path);
        // No scheme means a bare file path; anything with a scheme, such as content or file, is
        // opened through the ContentResolver.
        if (uri.getScheme() == null) {
            return new FileInputStream(path);
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
