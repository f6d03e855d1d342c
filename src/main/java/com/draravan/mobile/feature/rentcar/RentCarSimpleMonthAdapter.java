/*
 * Binds the pickup/return month list to the calendar library's SimpleMonthAdapter. The context,
 * controller, styled attributes and header flag are passed through unchanged.
 */
package com.draravan.mobile.feature.rentcar;

import android.content.Context;
import android.content.res.TypedArray;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;

/**
 * Month list of the pickup/return calendar. The controller's PickDropCalendarBean gives the months
 * listed and the selectable days (start to end date), and marks the pickup to return range.
 */
public class RentCarSimpleMonthAdapter extends SimpleMonthAdapter {

    public RentCarSimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray,
                                     boolean isHeaderVisible) {
        // All drawing and day selection stays with the library adapter; this class adds no
        // behaviour of its own.
        super(context, controller, typedArray, isHeaderVisible);
    }
}
