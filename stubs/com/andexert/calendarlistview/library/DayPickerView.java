// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list of months with selectable days.
 */
public class DayPickerView extends RecyclerView {
    /** Styled values the month views read: index 0 is the selection colour. */
    static final int[] ATTRS = {android.R.attr.colorAccent};

    private final TypedArray typedArray;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setController(DatePickerController controller, boolean isHeaderVisible) {
        setAdapter(controller.createAdapter(getContext(), controller, typedArray, isHeaderVisible));
    }
}
