/*
 * Exercises the pickup and return calendar screen. pick() registers this test on the default
 * EventBus and starts the screen with a PickDropCalendarBean in its intent. It then taps a first
 * and a last January 2027 day through the month adapter and drains the looper. onBean collects
 * posted beans and tearDown drops the subscription, so pick is called once per test. The tests
 * check the day count label, the result extras and the posted bean after apply, the minimum-rental
 * tip for a same-day pick, and a time bar's default text.
 */
package com.draravan.mobile.feature.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.draravan.m.lib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickupReturnCalendarActivityTest {
    /**
     * With the default posting thread mode, beans arrive here on the thread that posts them, so
     * they are present as soon as the apply click returns.
     */
    private final List<PickDropCalendarBean> posted = new ArrayList<>();

    @Subscribe
    public void onBean(PickDropCalendarBean bean) {
        posted.add(bean);
    }

    @After
    public void tearDown() {
        // Without this, instances from earlier tests would stay registered on the shared bus and
        // receive later posts.
        EventBus.getDefault().unregister(this);
    }

    /**
     * clear() zeroes the fields getInstance fills from the current time, including seconds and
     * milliseconds, so utc(20, 10) is exactly 20 January 2027 10:00 UTC.
     */
    private static long utc(int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2027, Calendar.JANUARY, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Opens the screen with the bean CalendarPlugin builds, then taps the two days. */
    private PickupReturnCalendarActivity pick(int first, int last) {
        EventBus.getDefault().register(this);
        PickDropCalendarBean bean = new PickDropCalendarBean();
        // Both ends are at 10:00, the times the tests expect to be kept when new days are tapped.
        bean.setPickupDate(utc(10, 10));
        bean.setDropoffDate(utc(15, 10));
        bean.setDayInterval(30);
        bean.setStartDate(utc(1, 0));
        // 59 days of 86,400,000 ms past 31 January gives 31 March 2027 00:00 UTC as the last
        // selectable instant.
        bean.setEndDate(utc(31, 0) + 59 * 86_400_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupReturnCalendarActivity.class)
                .putExtra(PickDropCalendarBean.class.getSimpleName(), bean);
        PickupReturnCalendarActivity activity = Robolectric.buildActivity(PickupReturnCalendarActivity.class, intent).setup().get();
        SimpleMonthAdapter days = (SimpleMonthAdapter) ((DayPickerView) activity.findViewById(R.id.pickerView)).getAdapter();
        // The first click sets the pickup day and the second the return day; tapping the same day
        // twice gives a same-day pick.
        days.onDayClick(new SimpleMonthAdapter.CalendarDay(2027, Calendar.JANUARY, first));
        days.onDayClick(new SimpleMonthAdapter.CalendarDay(2027, Calendar.JANUARY, last));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void applyReturnsTheTwoDaysAtTheChosenTimesAndPostsThem() {
        PickupReturnCalendarActivity activity = pick(20, 25);
        assertEquals("5", text(activity, R.id.calendar_period_tv));

        activity.findViewById(R.id.apply).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps the tapped days at the 10:00 times from the bean.
        assertEquals(utc(20, 10), result.getLongExtra("pickUpDate", 0));
        assertEquals(utc(25, 10), result.getLongExtra("returnDate", 0));
        assertEquals(1, posted.size());
        assertEquals(utc(25, 10), posted.get(0).getDropoffDate());
    }

    @Test
    public void underFourHoursShowsTheMinimumRentalTipAndBlocksApply() {
        PickupReturnCalendarActivity activity = pick(20, 20);
        // A same-day pick from 10:00 to 10:00 reads 1 on the label, yet it is under the four-hour
        // minimum, so the tip popup shows and apply is not clickable.
        assertEquals("1", text(activity, R.id.calendar_period_tv));
        TextView tip = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.calendar_popup_tip_text);
        assertEquals(activity.getString(R.string.calender_minimum_rental), tip.getText().toString());
        assertFalse(activity.findViewById(R.id.apply).isClickable());
    }

    @Test
    public void timeBarsHaveTheirTrackAndABarWithoutATextBackgroundDrawsItsTime() {
        MSeekBar shown = pick(20, 25).findViewById(R.id.calendar_seek_bar1);
        assertNotNull(shown.getProgressDrawable());
        // A new bar with null data is drawn once into a 200 by 40 bitmap before its text is read,
        // and the text is then expected to be 09:30 AM.
        MSeekBar bar = new MSeekBar(shown.getContext());
        bar.setData(null);
        bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        assertEquals("09:30 AM", bar.getCurText());
    }
}
