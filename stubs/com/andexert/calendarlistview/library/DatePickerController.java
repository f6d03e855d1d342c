// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;

/**
 * The screen that hosts a DayPickerView supplies the data and hears the selection.
 */
public interface DatePickerController {
    /** Selectable range (start/end date) and the current pick-up/drop-off selection. */
    PickDropCalendarBean getPickDropCalendarBean();

    int getMaxYear();

    /** Number of months listed, from the month of the range start. */
    int getMonthCount();

    SimpleMonthAdapter createAdapter(Context context, DatePickerController controller, TypedArray typedArray,
                                     boolean isHeaderVisible);

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
