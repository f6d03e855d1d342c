/*
 * A Glide transformation that clips the source to a rounded shape inset by margin on every side.
 * It takes the shape from ImageLoader.createCornerDrawable, so the corners match that drawable.
 * The black mask is painted into a pooled transparent-capable ARGB_8888 bitmap, then the source is
 * drawn with SRC_IN so only pixels inside the mask survive. radius, margin and cornerType, with
 * null treated as ALL, form the identity used by equals, hashCode and the disk cache key.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calneno.common.util.image.ImageLoader;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 变换：按 CornerType 圆角，四周留 margin
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.calneno.common.framework.imageload.glide.transform.RoundedCornersTransform";

    private final int radius;
    private final int margin;
    private final ImageLoader.CornerType cornerType;

    public RoundedCornersTransform(int radius, int margin, ImageLoader.CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType == null ? ImageLoader.CornerType.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha must be on so the area outside the mask stays transparent in the result.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        // 先画出圆角形状（与 ImageLoader.createCornerDrawable 同一套角），再以 SRC_IN 画原图
        Drawable mask = ImageLoader.createCornerDrawable(Color.BLACK, radius, cornerType);
        // With margin 10 on a 200x100 image the shape spans x 10 to 190 and y 10 to 90; the 10 px
        // band around it stays transparent.
        mask.setBounds(margin, margin, width - margin, height - margin);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps source pixels only where the mask drew and takes the mask's alpha, which is
        // why the mask is drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn at 0,0 at full size, so the margin crops the image edges instead of
        // shrinking it.
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return radius == other.radius && margin == other.margin && cornerType == other.cornerType;
    }

    @Override
    public int hashCode() {
        // For radius 12, margin 4 and the first enum constant, the hash adds 120000 + 400 + 0 to
        // the ID hash; equal transforms always get equal hashes.
        return ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The underscores keep radius 1 with margin 23 apart from radius 12 with margin 3 in the
        // digest.
        messageDigest.update((ID + radius + "_" + margin + "_" + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
