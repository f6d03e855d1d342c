/*
 * Detects new screenshots by watching the internal and external MediaStore image tables with
 * ContentObservers that run on a background HandlerThread. On each change it queries the newest
 * image taken in the last five seconds whose name or path contains "screen". It drops images older
 * than start() and URIs already seen, then offers the rest to the listener. If the listener
 * returns false, the image is decoded with retries and passed to onBitmapLoaded, which by default
 * posts a ScreenShotEvent on EventBus. buildShareBitmap and cropForScreen build share images from
 * a screenshot. start() must run before stop().
 */
package com.draravan.m.tool.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.draravan.m.common.App;
import com.draravan.feature.share.ScreenShotEvent;
import com.draravan.m.lib.R;
import com.app.common.util.DensityUtils;
import com.app.common.util.ScreenUtils;
import com.calneno.common.util.image.BitmapUtil;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

public class ScreenshotDetector {
    /**
     * Returning true from onScreenshot means the listener handles the image itself; returning
     * false makes the detector decode it and call onBitmapLoaded.
     */
    public interface ScreenshotListener {
        boolean onScreenshot(Uri uri, long timestamp);

        default void onBitmapLoaded(Bitmap bitmap) {
            ScreenShotEvent event = new ScreenShotEvent();
            event.bitmap = bitmap;
            EventBus.getDefault().post(event);
        }

    }

    private static final String TAG = "ScreenshotObserver";

    private final Activity activity;

    private ScreenshotListener listener;

    /**
     * Holds the last 20 handled URIs, oldest first, used to skip repeat change notifications for
     * the same image.
     */
    private final List<Uri> recentUris;

    private ContentObserver internalObserver;

    private ContentObserver externalObserver;

    private boolean observing;

    /**
     * Images taken before this time are ignored. It is set in start() and reset to 0 in stop().
     */
    private long startTime;

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };

    /**
     * Set only through setBitmap; loadBitmap decodes into a local variable instead.
     */
    private Bitmap bitmap;
    private Uri uri;
    /**
     * Created in start(). Observer callbacks and decode retries both run on its thread.
     */
    private Handler handler;

    /**
     * 内容区域尺寸加上状态栏高度
     */
    public static Point getScreenSize(Activity activity) {
        Point point = ScreenUtils.getContentSize(activity);
        point.y = point.y + StatusBarUtils.getStatusBarHeight(activity);
        return point;
    }

    /**
     * True when the real height exceeds the content height by more than the status bar. For
     * example, real 2400, content 2200 and status bar 80 give 200 > 80, so true.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Point size = ScreenUtils.getContentSize(activity);
        return ScreenUtils.getRealSize(activity).y - size.y
                > StatusBarUtils.getStatusBarHeight(activity);
    }

    public ScreenshotDetector(@NonNull Activity activity) {
        this.activity = activity;
        this.recentUris = new ArrayList<>();
    }

    public static int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Reads the platform dimension navigation_bar_height, but only when hasNavigationBar
        // reports one.
        return resources.getDimensionPixelSize(resourceId);
    }


    private void retryLoadBitmap(Uri uri) {
        // Starts a fresh retry sequence with a failure count of 0.
        loadBitmap(uri, 0);
    }

    private void onScreenshotDetected(@NonNull Uri uri) {
    }


    /**
     * 在截图下方拼接图标、标题和内容
     */
    public Bitmap buildShareBitmap(@NonNull ScreenShotEvent event) {
        log("获取到截屏的网络数据时间:"+ System.currentTimeMillis());
        Bitmap scBmp = event.bitmap;
        if(scBmp == null){
            return null;
        }

        String imageStr = event.image;
        Bitmap logoBmp = null;
        if(imageStr != null) {
            int w = DensityUtils.dp(70f);
            try {
                logoBmp = Glide.with(activity)
                        .asBitmap()
                        .load(imageStr)
                        .submit(w, w)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if(logoBmp == null){
            logoBmp = BitmapFactory.decodeResource(activity.getResources(),
                    App.getInstance().appConfig.getLauncherIcon());
        }

        if(TextUtils.isEmpty(event.title)) {
            event.title = activity.getString(R.string.screenshot_water_mark_title);
        }
        if(TextUtils.isEmpty(event.content)) {
            event.content = activity.getString(R.string.screenshot_water_mark_content);
        }

        Point point = getScreenSize(activity);
        int maxHeight = point.y;

        int textureWidth = scBmp.getWidth();
        int scH = scBmp.getHeight();
        // A screenshot taller than the screen is cut to screen height. For example, a 1080x2500
        // bitmap on a 2340px screen gives a 1080 by 2340+90dp canvas.
        if(scH > maxHeight){
            scH = maxHeight;
        }
        int waterDefaultHeight = DensityUtils.dp(90f);
        int textureHeight = scH + waterDefaultHeight;

        // RGB_565 has no alpha channel, so the background colour fills the whole canvas first.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(activity, R.color.bg_02));

        Rect dstRect = new Rect(0, 0, textureWidth, textureHeight - waterDefaultHeight);
        // The source and destination rects are the same, so the top of the screenshot is copied
        // unscaled.
        canvas.drawBitmap(scBmp, dstRect, dstRect, null);

        int marginLeft = 0;
        // The logo fills a 70dp square starting 10dp below the screenshot. The title baseline sits
        // 30dp below it and the content text starts 40dp below, both 80dp from the left; the
        // content wraps at the right edge.
        Rect logoRect = new Rect(DensityUtils.dp(marginLeft), scH + DensityUtils.dp(10),
                DensityUtils.dp(70), scH + DensityUtils.dp(80));
        // 画图标
        canvas.drawBitmap(logoBmp, null, logoRect, null);
        // 画标题
        Paint titlePaint = new TextPaint();
        titlePaint.setColor(0xff222222);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextSize(DensityUtils.sp(16));
        canvas.drawText(event.title, DensityUtils.dp(80), scH + DensityUtils.dp(30), titlePaint);
        // 画内容
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(0xff616161);
        textPaint.setTextSize(DensityUtils.sp(14));
        StaticLayout layout = new StaticLayout(event.content, textPaint,
                textureWidth - DensityUtils.dp(80), Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, true);
        // The layout draws from the origin, so the translate positions the text, and restore keeps
        // the shift from affecting later drawing.
        canvas.save();
        canvas.translate(DensityUtils.dp(80), scH + DensityUtils.dp(40));
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    public void recycleBitmap(){
        // Errors while recycling are ignored, and the field is cleared in every case.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }catch (Exception e){
        }finally {
            bitmap = null;
        }
    }

    /**
     * 加载bitmap
     */
    public Bitmap loadBitmap(Uri uri, int onFailCount) {
        // Counts 0 to 10 are tried, so there are at most 11 attempts about 200ms apart.
        if(onFailCount > 10){
            return null;
        }
        this.uri = uri;

        // Try-with-resources closes the descriptor. Any exception returns null without a retry.
        try (ParcelFileDescriptor pfd =
                     activity.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            // An image may not be fully written yet, so a failed decode schedules another attempt
            // on the handler thread. The current call still returns its null or empty bitmap at
            // once.
            if(bitmap == null || bitmap.getWidth() <= 0){
                handler.postDelayed(() ->{
                    loadBitmap(uri, onFailCount+1);
                }, 200);
            } else if(listener != null) {
                log("截屏转Bitmap的时间:"+ System.currentTimeMillis());
                listener.onBitmapLoaded(bitmap);
            }
            return bitmap;
        }catch (Exception e){
        }
        return null;

    }

    /**
     * Remembers which table it watches and queries that same table on every change.
     */
    private class MediaObserver extends ContentObserver {

        private final Uri uri;

        public MediaObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            log(this.uri.toString());
            onMediaChanged(uri);
        }

    }

    void onMediaChanged(@NonNull Uri uri) {
        queryLatestScreenshot(uri);
    }

    /**
     * 加载最新的截图
     */
    private void queryLatestScreenshot(Uri targetUri) {
        // Before Q the row limit rides in the sort clause and the match uses the DATA file path.
        // On Q and later it uses title, display name, bucket or relative path instead.
        String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1";
        String selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " > ?"
                + " and " + MediaStore.Images.ImageColumns.DATA + " like ?";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " > ?"
                    + " and (" + MediaStore.Images.ImageColumns.TITLE + " like ?"
                    + " or " + MediaStore.Images.ImageColumns.DISPLAY_NAME + " like ?"
                    + " or " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                    + " like ?" + " or " + MediaStore.Images.ImageColumns.RELATIVE_PATH
                    + " like ?"
                    + ")";
        }

        // DATE_TAKEN is in milliseconds. For example, at 100000 only images taken after 95000
        // match.
        long dateTime = System.currentTimeMillis() - 5000;
        String[] selectionArgs = new String[]{
                String.valueOf(dateTime),
                "%screen%",
                "%screen%",
                "%screen%",
                "%screen%",
        };
        // Before Q the selection has two placeholders, so the argument array is cut to two to
        // match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            selectionArgs = new String[]{
                    String.valueOf(dateTime),
                    "%screen%",
            };
        }
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the sort, direction and limit of one row go in the query Bundle.
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{ MediaStore.Images.ImageColumns.DATE_ADDED });
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = activity.getContentResolver().query(targetUri, PROJECTION, queryArgs, null);
            }else {
                cursor = activity.getContentResolver().query(targetUri, PROJECTION, selection, selectionArgs, sortOrder);
            }
            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()) {
                return;
            }
            int id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            // The row id is passed to BitmapUtil.getImageUri, and the result goes with the taken
            // time to onScreenshotFound.
            onScreenshotFound(BitmapUtil.getImageUri(cursor.getLong(id)), cursor.getLong(date));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void onScreenshotFound(Uri uri, long timestamp){
        if (shouldHandle(uri, timestamp)) {
            onScreenshotDetected(uri);
            // on screenshot detected
            if(listener != null) {
                log("获取到截屏的时间:"+ System.currentTimeMillis());
                if(!listener.onScreenshot(uri, timestamp)) {
                    // Decoding runs on the calling thread, which is the observer's handler thread.
                    retryLoadBitmap(uri);
                }
            }
        } else {
            log("Not screenshot event");
        }
    }

    /**
     * Rejects a null URI, an image taken before start() and a URI seen before. A URI that passes
     * is recorded by isDuplicate, so a second change for the same image is dropped.
     */
    private boolean shouldHandle(Uri uri, long timestamp) {
        if (uri == null) {
            return false;
        }
        if (timestamp < startTime) {
            long ms = System.currentTimeMillis();
            log("时间判断" + (ms-timestamp));
            return false;
        }
        return !isDuplicate(uri);
    }

    /**
     * A FIFO of capacity 20. The 21st new URI evicts the oldest, so an evicted URI would count as
     * new again.
     */
    private boolean isDuplicate(Uri uri) {
        if (recentUris.lastIndexOf(uri) >= 0) {
            return true;
        }
        int capacity = 20;
        if (recentUris.size() >= capacity) {
            recentUris.remove(0);
        }
        recentUris.add(uri);
        return false;
    }

    public void log(String msg){
    }

    /**
     * Each call creates a new HandlerThread and new observers. Descendant notifications are
     * requested only on Q and later. Clearing the seen URIs and stamping startTime after
     * registering means only images taken from now on count. Returns this for chaining.
     */
    public ScreenshotDetector start(ScreenshotListener listener) {
        this.listener = listener;
        HandlerThread handlerThread = new HandlerThread(ScreenshotDetector.class.getSimpleName());
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                super.dispatchMessage(msg);
            }
        };
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        boolean notifyForDescendants = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            notifyForDescendants = false;
        }
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, internalObserver);
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, externalObserver);

        recentUris.clear();
        startTime = System.currentTimeMillis();
        observing = true;

        return this;
    }

    /**
     * @see ScreenshotDetector#start(ScreenshotListener)
     */
    public void stop() {
        // Does nothing unless start() ran. Afterwards the listener is null and the handler thread
        // that start() made quits, so pending retries reach no one.
        if (!observing) {
            return;
        }
        startTime = 0;
        recentUris.clear();
        activity.getContentResolver().unregisterContentObserver(internalObserver);
        activity.getContentResolver().unregisterContentObserver(externalObserver);
        handler.getLooper().quitSafely();
        observing = false;
        listener = null;
    }

    /**
     * Scales the screenshot to height screenH - heightOffset, keeping its aspect ratio. For
     * example, a 1080x2340 screen with an offset of 200 gives height 2140, and a 1080x2340 shot
     * gets width 2140*1080/2340 = 987 after integer division. With a positive offset the canvas is
     * full screen, the image sits at x = 46 and y = 200, and the background fills the rest.
     * Otherwise the canvas is exactly the scaled size.
     */
    public Bitmap cropForScreen(Bitmap scBmp, final int heightOffset){
        Point point = getScreenSize(activity);
        int screenW = point.x;
        int screenH = point.y;

        int screenNewH = screenH - heightOffset;

        int scWidth = scBmp.getWidth();
        int scH = scBmp.getHeight();

        int newWidth = screenNewH * scWidth/ scH;

        Bitmap newBmp;
        int x=0, y=0,right,bottom;
        if(heightOffset > 0){
            newBmp = Bitmap.createBitmap(screenW, screenH, scBmp.getConfig());
            x = (screenW - newWidth)/2;
            y = heightOffset;
        } else {
            newBmp = Bitmap.createBitmap(newWidth, screenNewH, scBmp.getConfig());
        }
        right = x + newWidth;
        bottom = y + screenNewH;

        Canvas canvas = new Canvas(newBmp);
        // Adds anti-aliasing and bitmap filtering so the scaled image is smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(ContextCompat.getColor(activity, R.color.bg_02));

        canvas.drawBitmap(scBmp, null, new Rect(x, y, right, bottom), null);

        log("生成新截屏的时间:"+ System.currentTimeMillis());
        return newBmp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
