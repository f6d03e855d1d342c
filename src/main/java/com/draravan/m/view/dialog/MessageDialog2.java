/*
 * A message dialog whose layout is inflated once in the constructor, with references kept to its
 * title, message, two buttons and close view. All text setters pass through setText, which shows a
 * view only when its text is non-empty and treats a zero gravity, size or color as "keep the
 * current value". The button setters also pass through setButton, which falls back to dismissing.
 * show() sets the close icon's visibility from closeIconEnable each time, so that field may change
 * until show is called.
 */
package com.draravan.m.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draravan.m.lib.R;

/**
 * 提示框: 标题、内容和两个按钮(positive 在右, negative 在左), 右上角可有关闭按钮.
 * 颜色或字号为 0 时使用默认值; 文字为空时隐藏对应的视图.
 */
public class MessageDialog2 extends Dialog {
    /**
     * 是否显示右上角关闭按钮
     */
    protected boolean closeIconEnable = true;

    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View closeView;

    public MessageDialog2(Context context) {
        super(context);
        // Inflated without a parent, so the layout_ attributes of the layout's root element are
        // not applied.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_message2, null);
        setContentView(root);
        if (getWindow() != null) {
            // The transparent window background lets only the layout's own background show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = root.findViewById(R.id.tv_dialog_title);
        messageView = root.findViewById(R.id.tv_dialog_message);
        positiveButton = root.findViewById(R.id.positiveButton);
        negativeButton = root.findViewById(R.id.negativeButton);
        closeView = root.findViewById(R.id.iv_dialog_close);
        // The close icon calls cancel(), so any OnCancelListener runs; the buttons use dismiss()
        // instead.
        closeView.setOnClickListener(v -> cancel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        closeView.setVisibility(closeIconEnable ? View.VISIBLE : View.GONE);
        super.show();
    }

    /**
     * @param typefaceStyle Typeface.NORMAL 或 Typeface.BOLD
     */
    public void setTitleText(String text, int gravity, float sizeSp, int color, int typefaceStyle) {
        setText(titleView, text, gravity, sizeSp, color);
        // defaultFromStyle uses the default font family, so any font set in the layout is replaced
        // here.
        titleView.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Changes only the text and visibility; gravity, size and color stay as they were.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void addTitleView(String text, int gravity, float sizeSp, int color, int typefaceStyle) {
        setTitleText(text, gravity, sizeSp, color, typefaceStyle);
    }

    public void setTitleSize(String text, int gravity, float sizeSp, int color, int typefaceStyle) {
        setTitleText(text, gravity, sizeSp, color, typefaceStyle);
    }

    public void setTitleStyle(String text, int gravity, Integer color, boolean bold) {
        // Size 0 keeps the current size, and a null color becomes 0, which keeps the current
        // color.
        setTitleText(text, gravity, 0, color == null ? 0 : color, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * @param padding 为 null 时使用默认边距
     */
    public void setMessageText(CharSequence text, int gravity, float sizeSp, int color, Rect padding) {
        setText(messageView, text, gravity, sizeSp, color);
        // With null padding, the padding from the layout stays as it is.
        if (padding != null) {
            messageView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    public void addHintView(String text, int gravity, float sizeSp, int color) {
        // Gravity 0 becomes START, so the hint is left-aligned in left-to-right languages.
        setMessageText(text, gravity == 0 ? Gravity.START : gravity, sizeSp, color, null);
    }

    public void setMessage(CharSequence text) {
        setMessageText(text, Gravity.START, 0, 0, null);
    }

    public void setContent(CharSequence text) {
        setMessage(text);
    }

    public void setPositiveButton(String text, float sizeSp, int color, View.OnClickListener listener) {
        setButton(positiveButton, text, sizeSp, color, listener);
    }

    public void setNegativeButton(String text, float sizeSp, int color, View.OnClickListener listener) {
        setButton(negativeButton, text, sizeSp, color, listener);
    }

    public void addPositiveButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, 0, 0, listener);
    }

    /**
     * 文字为空时隐藏
     */
    public void addNegativeButton(String text, View.OnClickListener listener) {
        setNegativeButton(text, 0, 0, listener);
    }

    public void hideNegativeButton(String text, View.OnClickListener listener) {
        // Ignores both arguments; null text hides the button, and a null listener installs the
        // default dismiss.
        setNegativeButton(null, 0, 0, null);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, 0, 0, listener);
        // Leaves a single visible button, the positive one.
        hideNegativeButton(null, null);
    }

    public void setFirstButton(String text, float sizeSp, int color, View.OnClickListener listener) {
        setPositiveButton(text, sizeSp, color, listener);
    }

    public void setSecondButton(String text, float sizeSp, int color, View.OnClickListener listener) {
        setNegativeButton(text, sizeSp, color, listener);
    }

    private static void setText(TextView view, CharSequence text, int gravity, float sizeSp, int color) {
        view.setText(text);
        // Empty or null text hides the view; non-empty text makes it visible again, even if it was
        // hidden before.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // A zero value keeps the current setting; for example, sizeSp 0 leaves the size unchanged.
        // Since 0 is also Color.TRANSPARENT, a color of 0 cannot be set through this method.
        if (gravity != 0) {
            view.setGravity(gravity);
        }
        if (sizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    /**
     * 没有 listener 时点击关闭提示框
     */
    private void setButton(TextView button, String text, float sizeSp, int color, View.OnClickListener listener) {
        // Gravity 0 is passed, so the buttons keep the gravity from the layout.
        setText(button, text, 0, sizeSp, color);
        // A given listener replaces the dismiss, so the dialog stays open unless that listener
        // closes it; dismiss() does not fire the OnCancelListener.
        button.setOnClickListener(listener != null ? listener : v -> dismiss());
    }
}
