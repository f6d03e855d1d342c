// Stand-in for BadgeTabLayout (com.mutou.badgetab).
package com.mutou.badgetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A RadioGroup-like horizontal bar of BadgeTabViews, at most one of them checked.
 */
public class BadgeTabLayout extends LinearLayout {

    public interface OnCheckedChangeListener {
        /** checkedId is the id of the checked tab view, or -1 when none is checked. */
        void onCheckedChanged(BadgeTabLayout tabLayout, int checkedId);
    }

    private int checkedId = -1;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener listener;

    private final BadgeTabView.OnCheckedChangeListener childListener = (view, checked) -> {
        if (protectFromCheckedChange || !checked) return;
        protectFromCheckedChange = true;
        if (checkedId != -1) setCheckedStateForView(checkedId, false);
        protectFromCheckedChange = false;
        setCheckedId(view.getId());
    };

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedBadgeTabViewId() {
        return checkedId;
    }

    private void check(int id) {
        if (id != -1 && id == checkedId) return;
        if (checkedId != -1) setCheckedStateForView(checkedId, false);
        if (id != -1) setCheckedStateForView(id, true);
        setCheckedId(id);
    }

    public void clearCheck() {
        check(-1);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof BadgeTabView) {
            BadgeTabView tab = (BadgeTabView) child;
            tab.setOnCheckedChangeWidgetListener(childListener);
            if (tab.isChecked()) {
                protectFromCheckedChange = true;
                if (checkedId != -1) setCheckedStateForView(checkedId, false);
                protectFromCheckedChange = false;
                setCheckedId(tab.getId());
            }
        }
        super.addView(child, index, params);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (listener != null) listener.onCheckedChanged(this, id);
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof BadgeTabView) {
            protectFromCheckedChange = true;
            ((BadgeTabView) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }
}
