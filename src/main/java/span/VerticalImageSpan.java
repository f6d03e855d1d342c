/*
 * Draws an ImageSpan's drawable centered on the middle of the font's height rather than on the
 * baseline, using the same center in getSize and draw.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中的图片
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        android.graphics.Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int fontHeight = fontFm.descent - fontFm.ascent;
            int drawableHeight = rect.bottom - rect.top;
            // The middle of the font box relative to the baseline: ascent -40 and descent 10 give
            // height 50 and center -15, so a 30-pixel drawable gets ascent -30 and descent 0.
            int center = fontFm.ascent + fontHeight / 2;
            fm.ascent = center - drawableHeight / 2;
            fm.top = fm.ascent;
            fm.descent = center + drawableHeight / 2;
            fm.bottom = fm.descent;
        }
        // The span's width is the right edge of the drawable's bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The same center as in getSize: baseline 100 with ascent -40, descent 10 and a 30-pixel
        // drawable gives 100 - 15 - 15 = 70 for the drawable's top.
        int transY = y + (fm.descent + fm.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
