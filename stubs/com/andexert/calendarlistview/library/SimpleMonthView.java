// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month: title, optional weekday header and a grid of day cells.
 */
public class SimpleMonthView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick(SimpleMonthAdapter.CalendarDay day);
    }

    private final boolean isHeaderVisible;
    private final int selectedColor;
    private final int cellHeight;
    private OnDayClickListener listener;

    public SimpleMonthView(Context context, TypedArray typedArray, boolean isHeaderVisible) {
        super(context);
        setOrientation(VERTICAL);
        this.isHeaderVisible = isHeaderVisible;
        selectedColor = typedArray.getColor(0, 0xFF2196F3);
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    void setMonth(int year, int month, SimpleMonthAdapter adapter) {
        removeAllViews();
        Calendar calendar = Calendar.getInstance(SimpleMonthAdapter.UTC);
        calendar.clear();
        calendar.set(year, month, 1);

        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        titleFormat.setTimeZone(SimpleMonthAdapter.UTC);
        TextView title = cell(titleFormat.format(calendar.getTime()));
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));

        int weekStart = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        if (isHeaderVisible) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            dayFormat.setTimeZone(SimpleMonthAdapter.UTC);
            Calendar c = (Calendar) calendar.clone();
            LinearLayout row = row();
            for (int i = 0; i < 7; i++) {
                c.set(Calendar.DAY_OF_WEEK, (weekStart - 1 + i) % 7 + 1);
                TextView label = cell(dayFormat.format(c.getTime()));
                label.setTextColor(Color.GRAY);
                row.addView(label, new LayoutParams(0, cellHeight, 1));
            }
        }

        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        int days = CalendarUtils.getDaysInMonth(month, year);
        LinearLayout row = null;
        for (int i = 0; i < offset + days; i++) {
            if (i % 7 == 0) row = row();
            if (i < offset) {
                row.addView(cell(""), new LayoutParams(0, cellHeight, 1));
                continue;
            }
            final SimpleMonthAdapter.CalendarDay day = new SimpleMonthAdapter.CalendarDay(year, month, i - offset + 1);
            TextView cell = cell(String.valueOf(day.day));
            if (!adapter.isEnabled(day)) {
                cell.setTextColor(Color.LTGRAY);
            } else {
                int selection = adapter.selectionOf(day);
                if (selection == 1) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(selectedColor);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                } else if (selection == 2) {
                    cell.setBackgroundColor((selectedColor & 0x00FFFFFF) | 0x33000000);
                }
                cell.setOnClickListener(v -> {
                    if (listener != null) listener.onDayClick(day);
                });
            }
            row.addView(cell, new LayoutParams(0, cellHeight, 1));
        }
        // pad the last week so its cells keep the grid width
        while (row != null && row.getChildCount() < 7) {
            row.addView(cell(""), new LayoutParams(0, cellHeight, 1));
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        return view;
    }
}
