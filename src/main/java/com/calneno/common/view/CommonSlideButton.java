/*
 * Toggle switch drawn entirely in onDraw: a rounded track whose color blends from the closed color
 * to the open color, and a white circular thumb, both driven by progress. A click flips open
 * through the animated setOpen and then notifies the listener. The public setOpen jumps without
 * animation or callback. setOpen cancels any running animation and starts the next one from the
 * current progress, so quick repeated clicks reverse smoothly.
 */
package com.calneno.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，切换后回调 OnSlideListener
 */
public class CommonSlideButton extends View {
    private static final int COLOR_OPEN = 0xFF254FCB;
    private static final int COLOR_CLOSE = 0xFFDDDDDD;

    /**
     * 开关状态变化回调
     */
    public interface OnSlideListener {
        void onSlide(boolean open);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Target state; it can differ from progress while an animation runs.
     */
    private boolean open;
    /** 滑块位置 0（关）~ 1（开） */
    private float progress;
    private ValueAnimator animator;
    private OnSlideListener listener;

    public CommonSlideButton(Context context) {
        this(context, null);
    }

    public CommonSlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // setOpen changes open before this returns, so the listener receives the new state.
        setOnClickListener(v -> {
            setOpen(!open, true);
            if (listener != null) {
                listener.onSlide(open);
            }
        });
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    /**
     * 设置状态，不回调监听
     */
    public void setOpen(boolean open) {
        setOpen(open, false);
    }

    private void setOpen(boolean open, boolean animate) {
        this.open = open;
        if (animator != null) {
            // Cancelling leaves progress at its mid value, which the new animator then starts
            // from.
            animator.cancel();
        }
        float target = open ? 1f : 0f;
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 48 × 28 dp default unless the spec forces another size, e.g. at
        // density 2 that is 96 × 56 px.
        int w = resolveSize((int) (48 * density), widthMeasureSpec);
        int h = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;

        // 轨道
        paint.setColor(blend(COLOR_CLOSE, COLOR_OPEN, progress));
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 滑块
        float gap = h / 10;
        // A gap of one tenth of the height leaves a ring of track around the thumb, e.g. h 56
        // gives gap 5.6 and thumb radius 22.4.
        float thumbRadius = radius - gap;
        // The thumb center moves from left + radius to left + w − radius. With w 96, h 56 and
        // progress 0.5, cx = left + 28 + 20 = left + 48, the middle.
        float cx = left + radius + (w - h) * progress;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        // Linear interpolation per channel, truncated, e.g. red 200 to 40 at ratio 0.25 gives 200
        // − 40 = 160. The result is always opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }
}
