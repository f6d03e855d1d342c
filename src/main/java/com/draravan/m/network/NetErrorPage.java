/*
 * Full-area error view built in code: a centred vertical layout holding one message TextView,
 * where a click anywhere is passed on to the ErrorPageListener set later.
 */
package com.draravan.m.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravan.m.lib.R;

/**
 * The page shown when a web page fails to load. A tap anywhere on it asks the listener to reload.
 */
public class NetErrorPage extends LinearLayout {

    public interface ErrorPageListener {
        void onReload(View view);
    }

    private ErrorPageListener listener;

    public NetErrorPage(Context context) {
        // Delegating to the two-argument constructor keeps the code-created path and the
        // XML-inflated path identical.
        this(context, null);
    }

    public NetErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so the layout itself consumes taps anywhere on it.
        setClickable(true);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.net_error_reload);
        addView(message);
        setOnClickListener(v -> {
            // The listener is read at click time, so setting it after construction works; with no
            // listener set, taps do nothing.
            if (listener != null) {
                listener.onReload(v);
            }
        });
    }

    public void setOnErrorPageListener(ErrorPageListener listener) {
        this.listener = listener;
    }
}
