/*
 * Turns the raw touch stream into record callbacks: DOWN starts a recording, crossing the top edge
 * during a move reports out or in, and UP stops or cancels depending on the last crossing.
 * movedOut is the only state, reset on every DOWN.
 */
package com.draravan.m.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按住录音的按钮: 按下开始, 上滑移出按钮后松开取消, 在按钮内松开结束
 */
public class AudioTextView extends AppCompatTextView {

    public interface OnRecordTouchListener {
        void onRecordStart(android.view.View v);

        void onMoveOut(android.view.View v);

        void onMoveIn(android.view.View v);

        void onRecordStop(android.view.View v);

        void onRecordCancel(android.view.View v);
    }

    private OnRecordTouchListener listener;
    private boolean movedOut;

    public AudioTextView(Context context) {
        super(context);
    }

    public AudioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(OnRecordTouchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, the view keeps normal TextView touch handling.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movedOut = false;
                setPressed(true);
                listener.onRecordStart(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moving above the top edge counts as out; sliding sideways or below the view
                // does not. Example: DOWN at y=20, then MOVE to y=-5 calls onMoveOut, MOVE to
                // y=-30 calls nothing, MOVE to y=10 calls onMoveIn, and UP calls onRecordStop.
                boolean out = event.getY() < 0;
                // Comparing with movedOut fires each callback once per crossing, not once per move
                // event.
                if (out != movedOut) {
                    movedOut = out;
                    if (out) {
                        listener.onMoveOut(this);
                    } else {
                        listener.onMoveIn(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (movedOut) {
                    listener.onRecordCancel(this);
                } else {
                    listener.onRecordStop(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as one a parent took over, always counts as a cancel,
                // wherever the finger was.
                setPressed(false);
                listener.onRecordCancel(this);
                break;
            default:
                break;
        }
        // Returning true for every event, DOWN included, keeps the MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }
}
