// Stand-in for BadgeTabView (com.mutou.badgetab): one checkable tab with an icon above its title.
package com.mutou.badgetab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeTabView extends RelativeLayout implements Checkable {

    interface OnCheckedChangeListener {
        void onCheckedChanged(BadgeTabView view, boolean checked);
    }

    private final ImageView iconView;
    private final TextView textView;
    private boolean checked;
    private boolean checkedOnClick = true;
    private OnCheckedChangeListener checkedListener;

    public BadgeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());

        iconView = new ImageView(context);
        // a framework id: never one of the small ids (1, 2, ...) the tabs themselves are given
        iconView.setId(android.R.id.icon);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.addRule(CENTER_HORIZONTAL);
        addView(iconView, iconLp);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setSingleLine();
        textView.setDuplicateParentStateEnabled(true);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(BELOW, iconView.getId());
        textLp.addRule(CENTER_HORIZONTAL);
        addView(textView, textLp);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    /** False makes a click leave the checked state alone (the tab then acts as a plain button). */
    public void setCheckedOnClick(boolean checkedOnClick) {
        this.checkedOnClick = checkedOnClick;
    }

    public boolean isCheckedOnClick() {
        return checkedOnClick;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        // the icon and title selectors use state_selected
        setSelected(checked);
        if (checkedListener != null) checkedListener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** Like a radio button, a click checks the tab but never unchecks it. */
    @Override
    public boolean performClick() {
        if (checkedOnClick && !checked) setChecked(true);
        return super.performClick();
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }
}
