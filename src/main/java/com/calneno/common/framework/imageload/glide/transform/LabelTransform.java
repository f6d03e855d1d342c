/*
 * A Glide bitmap transformation that copies the source into a pooled ARGB_8888 bitmap and paints a
 * white text label on a colored rectangle at the top-left corner. The label text and background
 * color form its whole identity. equals, hashCode and updateDiskCacheKey all derive from them, so
 * Glide's memory and disk caches keep one entry per label and color. A null or empty label returns
 * the source bitmap unchanged.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 变换：在图片左上角画一个带底色的文字标签
 */
public class LabelTransform extends BitmapTransformation {
    private static final String ID = "com.calneno.common.framework.imageload.glide.transform.LabelTransform";

    private final String label;
    private final int labelBgColor;

    public LabelTransform(String label, int labelBgColor) {
        this.label = label;
        this.labelBgColor = labelBgColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (TextUtils.isEmpty(label)) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);

        // 文字高度取短边的 1/8
        float textSize = Math.min(width, height) / 8f;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        // For an 800x600 image the text size is 75 and the padding 25, so the box is the text
        // width plus 50 wide.
        float padding = textSize / 3;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The box height is the font's ascent-to-descent height plus one padding, which is split
        // half above and half below the text.
        RectF bg = new RectF(0, 0, textPaint.measureText(label) + padding * 2, fm.descent - fm.ascent + padding);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(labelBgColor);
        canvas.drawRect(bg, bgPaint);
        // Ascent is negative, so padding / 2 - ascent puts the baseline where the text top sits
        // padding / 2 below the edge, centering it vertically in the box.
        canvas.drawText(label, padding, padding / 2 - fm.ascent, textPaint);
        // Detaches the canvas so the returned bitmap is no longer bound to it.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LabelTransform)) {
            return false;
        }
        LabelTransform other = (LabelTransform) o;
        return TextUtils.equals(label, other.label) && labelBgColor == other.labelBgColor;
    }

    @Override
    public int hashCode() {
        return (ID + label).hashCode() * 31 + labelBgColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Must change whenever equals does; otherwise the disk cache would return a label drawn
        // with another text or color.
        messageDigest.update((ID + label + labelBgColor).getBytes(Charset.forName("UTF-8")));
    }
}
