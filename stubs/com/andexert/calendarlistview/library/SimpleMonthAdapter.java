// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One item per month from the range start; days outside the range are disabled, a tap picks the first
 * then the last day of the range. Dates are UTC wall-clock millis, as the app formats them.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder>
        implements SimpleMonthView.OnDayClickListener {
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    protected final Context context;
    protected final DatePickerController controller;
    protected final TypedArray typedArray;
    protected final boolean isHeaderVisible;
    protected final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();
    private final Calendar firstMonth;
    private CalendarDay minDay;
    private CalendarDay maxDay;

    public SimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray,
                              boolean isHeaderVisible) {
        this.context = context;
        this.controller = controller;
        this.typedArray = typedArray;
        this.isHeaderVisible = isHeaderVisible;
        firstMonth = Calendar.getInstance(UTC);
        PickDropCalendarBean bean = controller.getPickDropCalendarBean();
        if (bean != null) {
            if (bean.getStartDate() > 0) firstMonth.setTimeInMillis(bean.getStartDate());
            minDay = bean.getStartDate() > 0 ? new CalendarDay(bean.getStartDate()) : null;
            maxDay = bean.getEndDate() > 0 ? new CalendarDay(bean.getEndDate()) : null;
            if (bean.getPickupDate() > 0) selectedDays.setFirst(new CalendarDay(bean.getPickupDate()));
            if (bean.getDropoffDate() > 0) selectedDays.setLast(new CalendarDay(bean.getDropoffDate()));
        }
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleMonthView view = new SimpleMonthView(context, typedArray, isHeaderVisible);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnDayClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Calendar month = (Calendar) firstMonth.clone();
        month.add(Calendar.MONTH, position);
        holder.monthView.setMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH), this);
    }

    @Override
    public int getItemCount() {
        return controller.getMonthCount();
    }

    boolean isEnabled(CalendarDay day) {
        return (minDay == null || day.compareTo(minDay) >= 0) && (maxDay == null || day.compareTo(maxDay) <= 0);
    }

    /** 0 not selected, 1 first or last day, 2 between them. */
    int selectionOf(CalendarDay day) {
        CalendarDay first = selectedDays.getFirst();
        CalendarDay last = selectedDays.getLast();
        if ((first != null && day.compareTo(first) == 0) || (last != null && day.compareTo(last) == 0)) return 1;
        if (first != null && last != null && day.compareTo(first) > 0 && day.compareTo(last) < 0) return 2;
        return 0;
    }

    @Override
    public void onDayClick(CalendarDay day) {
        if (!isEnabled(day)) return;
        controller.onDayOfMonthSelected(day.year, day.month, day.day);
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
            if (day.compareTo(selectedDays.getFirst()) < 0) {
                selectedDays.setLast(selectedDays.getFirst());
                selectedDays.setFirst(day);
            } else {
                selectedDays.setLast(day);
            }
            controller.onDateRangeSelected(selectedDays);
        } else {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleMonthView monthView;

        ViewHolder(SimpleMonthView monthView) {
            super(monthView);
            this.monthView = monthView;
        }
    }

    public static class CalendarDay implements Comparable<CalendarDay> {
        public int year;
        public int month;
        public int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        CalendarDay(long timeInMillis) {
            Calendar calendar = Calendar.getInstance(UTC);
            calendar.setTimeInMillis(timeInMillis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /** The day at 00:00 UTC. */
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance(UTC);
            calendar.clear();
            calendar.set(year, month, day);
            return calendar;
        }

        @Override
        public int compareTo(CalendarDay other) {
            if (year != other.year) return year - other.year;
            if (month != other.month) return month - other.month;
            return day - other.day;
        }
    }

    public static class SelectedDays<K> {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
