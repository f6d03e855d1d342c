// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork): date helpers.
package com.andexert.calendarlistview.library;

import java.util.Calendar;

public class CalendarUtils {

    /** month is 0-based, as in Calendar. */
    public static int getDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
