/*
 * Date helpers over CalendarUtils. They parse strings to UTC calendars, retrying after swapping
 * localized meridiem markers for AM/PM. They count the months between two dates, read the system
 * 12/24-hour setting, and format UTC times with the markers adjusted per language. The marker
 * handling runs both ways: formatting writes the es and ru markers, and parsing turns them back
 * into AM and PM.
 */
package com.draravan.mobile.util;

import android.content.Context;
import android.provider.Settings;

import com.andexert.calendarlistview.library.CalendarUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils extends CalendarUtils {

    /**
     * AM and PM are the markers the parser expects. ES_AM, ES_PM, DP and PP are the forms
     * formatLocalizedDate writes for es and ru, and parseCalendar maps them back.
     */
    public static final String AM = "AM";
    public static final String PM = "PM";
    public static final String ES_AM = "a. m.";
    public static final String ES_PM = "p. m.";
    public static final String DP = "\u0414\u041f";
    public static final String PP = "\u041f\u041f";

    public static Calendar parseCalendar(String date, String pattern) {
        // The locale only appears in the error message. The format itself uses the default locale,
        // and both the format and the calendar use UTC.
        Locale locale = LocaleUtils.getLocale();
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(timeZone);
        try {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(dateFormat.parse(date));
            return calendar;
        } catch (ParseException e) {
            // The failure is reported to Crashlytics with the pattern and locale. It is then
            // retried once with a known marker swapped, e.g. 10:30 p. m. is parsed again as 10:30
            // PM. The swapped text no longer holds that marker, so the recursion ends. With no
            // known marker, null is returned.
            ParseException newParseException =
                    new ParseException(
                            e.getMessage()
                                    + " by "
                                    + dateFormat.getClass().getName()
                                    + "[pattern="
                                    + dateFormat.toPattern()
                                    + ",locale="
                                    + locale
                                    + "]",
                            e.getErrorOffset());
            newParseException.initCause(e);
            FirebaseCrashlytics.getInstance().recordException(newParseException);
            if (date.contains(ES_AM)) {
                return parseCalendar(date.replace(ES_AM, AM), pattern);
            } else if (date.contains(ES_PM)) {
                return parseCalendar(date.replace(ES_PM, PM), pattern);
            } else if (date.contains(DP)) {
                return parseCalendar(date.replace(DP, AM), pattern);
            } else if (date.contains(PP)) {
                return parseCalendar(date.replace(PP, PM), pattern);
            }
        }
        return null;
    }

    /**
     * 计算两个日期月份的差值
     *
     * @param dateStart 比较小的日期。起始时间。
     * @param dateEnd 比较大的日期。截止时间。
     */
    public static int monthsBetween(Calendar dateStart, Calendar dateEnd) {
        // Dates given in reverse order are swapped, which changes the caller's own Calendar
        // objects.
        Date minDate = dateEnd.getTime();
        if (dateStart.getTime().after(minDate)) {
            dateEnd.setTime(dateStart.getTime());
            dateStart.setTime(minDate);
        }
        // maxPlusDate is the day after the end date. If that day is the 1st, the end date is the
        // last day of its month.
        Calendar maxPlusDate = Calendar.getInstance();
        maxPlusDate.setTime(dateEnd.getTime());
        maxPlusDate.add(Calendar.DAY_OF_MONTH, 1);

        int yearsInBetween = dateEnd.get(Calendar.YEAR) - dateStart.get(Calendar.YEAR);
        // 起始日期、截止日期都为1号；起始日期不为1号而截止日期为1号。需要算上截止
        // 日期所在的月份(+1号为第一个日期就说明上一个月份在范围内)
        if (dateStart.get(Calendar.DAY_OF_MONTH) == 1
                && maxPlusDate.get(Calendar.DAY_OF_MONTH) == 1) {
            // When the start is the 1st and the end is a month's last day, both whole months
            // count. For example, Jan 1 to Mar 31 gives 0*12 + 2 - 0 + 1 = 3.
            return yearsInBetween * 12 + dateEnd.get(Calendar.MONTH) - dateStart.get(Calendar.MONTH) + 1;
        } else if (dateStart.get(Calendar.DAY_OF_MONTH) != 1
                && maxPlusDate.get(Calendar.DAY_OF_MONTH) == 1) {
            // When the start is mid-month, the start month is partial. For example, Jan 15 to Mar
            // 31 gives 2.
            return yearsInBetween * 12 + dateEnd.get(Calendar.MONTH) - dateStart.get(Calendar.MONTH);
        } else if (dateStart.get(Calendar.DAY_OF_MONTH) == 1
                && maxPlusDate.get(Calendar.DAY_OF_MONTH) != 1) {
            // When the end is mid-month, the end month is partial. For example, Jan 1 to Mar 15
            // gives 2.
            return yearsInBetween * 12 + dateEnd.get(Calendar.MONTH) - dateStart.get(Calendar.MONTH);
        } else {
            // When both are partial, Jan 15 to Mar 15 gives 2, and two dates in the same month
            // give 0.
            int monthsInBetween =
                    yearsInBetween * 12 + dateEnd.get(Calendar.MONTH) - dateStart.get(Calendar.MONTH);
            return monthsInBetween - 1 < 0 ? 0 : monthsInBetween;
        }
    }

    /** 时间格式是否为24小时 */
    public static boolean is24HourFormat(Context context) {
        // TIME_12_24 holds 12 or 24, or null when unset; anything but 24 counts as 12-hour.
        String strTimeFormat =
                Settings.System.getString(
                        context.getContentResolver(), Settings.System.TIME_12_24);
        return "24".equals(strTimeFormat);
    }

    /** 获取本地化时间 */
    public static String formatLocalizedDate(long dateInMills, String pattern) {
        // Formats in UTC with the app locale, then rewrites markers for a few language codes.
        // en-GB lowercase am/pm become AM/PM, ru turns AM/PM into DP/PP, and es and es-MX turn
        // them into ES_AM/ES_PM. Only the first marker kind found is replaced.
        DateFormat dateFormat =
                new SimpleDateFormat(pattern, LocaleUtils.getLocale());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatStr = dateFormat.format(new Date(dateInMills));
        switch (LocaleUtils.getLanguageCode()) {
            case "en-GB":
                if (dateFormatStr.contains("am")) {
                    dateFormatStr = dateFormatStr.replace("am", AM);
                } else if (dateFormatStr.contains("pm")) {
                    dateFormatStr = dateFormatStr.replace("pm", PM);
                }
                break;
            case "ru":
                if (dateFormatStr.contains(AM)) {
                    dateFormatStr = dateFormatStr.replace(AM, DP);
                } else if (dateFormatStr.contains(PM)) {
                    dateFormatStr = dateFormatStr.replace(PM, PP);
                }
                break;
            case "es":
            case "es-MX":
                if (dateFormatStr.contains(AM)) {
                    dateFormatStr = dateFormatStr.replace(AM, ES_AM);
                } else if (dateFormatStr.contains(PM)) {
                    dateFormatStr = dateFormatStr.replace(PM, ES_PM);
                }
                break;
            default:
                break;
        }
        return dateFormatStr;
    }
}
