/*
 * A loading dialog with an optional text line, over a transparent window background. The message
 * can be set before or after the dialog is shown: it is kept in a field and applied once onCreate
 * has found the text view.
 */
package com.draravan.m.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draravan.m.lib.R;

/**
 * 带文字的加载框
 */
public class ProgressDialog extends Dialog {
    private TextView messageView;
    private String message;

    public ProgressDialog(Activity activity) {
        super(activity);
        // Only touches outside the dialog are ignored; the back key still cancels it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageView = findViewById(R.id.tv_progress_message);
        // Applies a message that was set before the text view existed.
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message hides the text line completely instead of showing a blank
            // one.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
