package com.draravan.mobile.feature.rentcar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.draravan.m.lib.R;
import com.draravan.mobile.util.DateUtils;
import com.app.common.util.DensityUtils;

/**
 * SeekBar that draws the selected time on its thumb and shows it in a popup while touched.
 */
public class MSeekBar extends AppCompatSeekBar {

    private float textSize;
    private int textColor;

    private final Paint paint;
    private final PopupWindow popupWindow;
    private final TextView popupText;

    /**
     * thumb width and height
     */
    private float bubbleWidth;
    private float bubbleHeight;

    /**
     * Text width
     */
    private float textWidth;

    /**
     * Text baseline
     */
    private float textBaseline;

    /**
     * Time array and the text at the current progress
     */
    private String[] times;
    private String curText;

    /**
     * 24-hour time array, used to get the 24-hour value of the current progress
     */
    private final String[] cur24Times;

    /**
     * Whether to touch
     */
    private boolean touching;

    /**
     * identify between two seekBar
     */
    private String name;


    /**
     * thumb's orientation about the text
     */
    private static final int DEFAULT_ORIENTATION = 1;
    private static final int ORIENTATION_TOP = 2;

    private static final float HEIGHT_RATIO = 0.6f;
    private static final float ANCHOR_RATIO = 0.7f;

    private int textOrientation;

    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MSeekBar, defStyleAttr, 0);

        int n = typedArray.getIndexCount();
        // Only attributes present in the XML are visited, so any that are left out keep their
        // field at zero. The defaults passed to getColor and getDimension apply only when a
        // present attribute cannot be resolved.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.MSeekBar_textColor) {
                textColor = typedArray.getColor(attr, 0xFF0000FF);  //If not specified, the default blue is used
            } else if (attr == R.styleable.MSeekBar_textSize) {
                textSize = typedArray.getDimension(attr, 15f);  // If not specified, 15 pixels are displayed by default
            } else if (attr == R.styleable.MSeekBar_textBackground) {
                int background = typedArray.getResourceId(attr, R.drawable.shape_calendar_seekbar_thumb_unsel);
                Drawable thumb = ContextCompat.getDrawable(getContext(), background);

                // Gets the width and height of the thumb
                bubbleWidth = thumb.getIntrinsicWidth();
                bubbleHeight = thumb.getIntrinsicHeight();
            } else if (attr == R.styleable.MSeekBar_textOrientation) {
                textOrientation = typedArray.getInt(attr, DEFAULT_ORIENTATION);
            }
        }
        typedArray.recycle();


        /*
         * define paint
         */
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);


        /*
         * define popupwindow
         */
        final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.pop_up, null);
        popupText = popupView.findViewById(R.id.calendar_popup_text);
        popupWindow = new PopupWindow(popupView);

        cur24Times = getResources().getStringArray(R.array.calendar_time_arr_24);
    }

    /**
     * 加载默认数据
     */
    private void loadTimeArray() {
        if (DateUtils.is24HourFormat(getContext())) {
            times = getResources().getStringArray(R.array.calendar_time_arr_24);
        } else {
            times = getResources().getStringArray(R.array.calendar_time_arr_12);
        }
        // 设置最大加载数据
        setMax(times.length - 1);

        // 设置起始停留位置
        setProgress(times.length / 2 - 5);
    }

    /**
     * Determines whether the text width exceeds the thumb
     */
    private void fitTextSize() {
        // Each pass lowers the paint's text size by 2dp until the text fits inside the bubble
        // width less that padding, or the size cannot be lowered by another 2dp (a bubble too
        // narrow for any text). The smaller size stays on the paint for later draws, because
        // nothing restores it.
        textWidth = paint.measureText(curText);
        float padding = DensityUtils.dp2px(2.0f);
        if (bubbleWidth - padding < textWidth && paint.getTextSize() > padding) {
            paint.setTextSize(paint.getTextSize() - padding);
            fitTextSize();
        }
    }

    /**
     * Gets the current cur text and its baseline coordinates
     */
    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Progress is used directly as an index into times, so max must never exceed times.length
        // - 1.
        curText = String.valueOf(times[getProgress()]);
        fitTextSize();
        // The descent terms cancel, leaving half the bubble height plus half the ascent's
        // magnitude. This centres the part of the text above the baseline in the thumb.
        textBaseline = bubbleHeight / 2 - fontMetrics.descent / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2;
    }

    /**
     * Makes a judgment on whether to touch
     *
     * @return touching
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * Gets the current 24-hour time
     *
     * @return 24-hour time
     */
    public String getCur24Value() {
        // Returns null until times has been set. The 24-hour array is read at the same progress,
        // so the shown array must list the same slots in the same order.
        if (times == null || times.length == 0 || cur24Times == null || cur24Times.length == 0) {
            return null;
        } else {
            // 保证时间index不变
            return String.valueOf(cur24Times[getProgress()]);
        }
    }

    /**
     * Gets the current text
     *
     * @return 12-hour time
     */
    public String getCurText() {
        return curText;
    }

    /**
     * Gets the name between two seekBar
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the popupWindow
     *
     * @return popupWindow
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();

        // The thumb x-coordinate is scaled over the track width minus the bubble width
        final float thumbX = (getProgressDrawable().getBounds().width() - bubbleWidth) * getProgress() / getMax();
        // ORIENTATION_TOP moves the text down by one bubble height plus 10 px. Any other value,
        // including the zero left when the attribute is absent, keeps it at 0.
        final float thumbY = textOrientation == ORIENTATION_TOP ? bubbleHeight + 10 : 0;

        final float textX = (bubbleWidth - textWidth) / 2 + thumbX;
        final float textY = (float) (textBaseline + thumbY + bubbleHeight * 0.16 / 2 - 10);

        if (touching) {
            popupText.setText(curText);

            if (popupWindow.isShowing()) {
                // The popup sits 2.7 bubble heights above the thumb and is 1.6 heights tall. With
                // a 40 px bubble that is 108 px up and 64 px tall.
                popupWindow.update(this, (int) thumbX, (int) thumbY - (int) (bubbleHeight * 2 + bubbleHeight * ANCHOR_RATIO), (int) bubbleWidth, (int) (bubbleHeight + bubbleHeight * HEIGHT_RATIO));
            } else {
                popupWindow.showAsDropDown(this, (int) thumbX, (int) thumbY - (int) (bubbleHeight * 2 + bubbleHeight * ANCHOR_RATIO));
            }
            // White text while touched, the configured colour otherwise; the paint keeps whichever
            // was set last.
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(textColor);
            popupWindow.dismiss();
        }
        canvas.drawText(curText, textX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL clear touching; every other action except DOWN and MOVE
        // leaves it as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        // Redraws on every event so onDraw shows, moves or dismisses the popup to match touching.
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * Loads data externally, or the default times if fewer than two are given
     *
     * @param times time texts
     */
    public void setData(String[] times) {
        // Fewer than two entries fall back to the default arrays, which also reset max and
        // progress. Otherwise only the array changes, so the caller must set a max within its
        // bounds.
        if (times == null || times.length <= 1) {
            loadTimeArray();
        } else {
            this.times = times;
        }
    }

    /**
     * Sets the name between two seekBar
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }
}
