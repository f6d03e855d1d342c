/*
 * Lets the user pick a rental's pickup and return dates on a DayPickerView and their times on two
 * MSeekBars, then hands both instants back to the caller. onCreate reads a PickDropCalendarBean
 * from the intent and seeds pickupMillis and returnMillis from it. onResume places the seek bars
 * from those times. A range selection, a released seek bar, focus gain or Apply each run
 * refreshSelection. It rebuilds both instants from the date texts plus each bar's 24-hour value,
 * then enables or greys the controls and shows or hides the tip popup. buddhistYear is set by
 * updateDateTexts and read by parseDateTime, so the date texts must be formatted before they are
 * parsed back.
 */
package com.draravan.mobile.feature.rentcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.draravan.m.feature.locale.lang.LocaleHelper;
import com.draravan.m.lib.R;
import com.draravan.mobile.util.DateUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.DensityUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Calendar;

public class PickupReturnCalendarActivity extends AppCompatActivity implements DatePickerController,
        SeekBar.OnSeekBarChangeListener {
    private LinearLayout rootLayout;
    private ImageView closeButton;
    private DayPickerView pickerView;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private TextView pickDateText;
    private TextView dropOffDateText;
    private TextView pickTimeText;
    private TextView dropOffTimeText;
    private TextView periodText;
    private MSeekBar pickSeekBar;
    private MSeekBar dropSeekBar;
    private PopupWindow tipPopup;
    private Button applyButton;
    private View tipView;
    private TextView tipText;
    private View containerView;
    /**
     * Years added to shown dates for the "th" language when buddhistYear is set; parseDateTime
     * subtracts the same amount.
     */
    public static final int THAI_YEAR_OFFSET = 543;
    /**
     * Selected return instant in epoch millis; refreshSelection only overwrites it when parsing
     * yields a positive value.
     */
    private long returnMillis;
    private long pickupMillis;
    public static final int REQUEST_CODE = 1000;
    private PickDropCalendarBean pickDropBean;
    private boolean buddhistYear;

    /**
     * Static, so the 500 ms guard in start is shared by every caller in the process.
     */
    private static long lastClickTime;

    @Override
    protected void attachBaseContext(Context c) {
        // Wraps the base context with the app locale before any resources are read through it.
        super.attachBaseContext(LocaleHelper.Companion.getInstance().applyAppLocale(c));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one in returnResult, so each exit plays the
        // zoom-exit animation.
        super.overridePendingTransition(R.anim.idle, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        // Back returns the bean's original times; returnResult sets the result and finishes.
        pickupMillis = pickDropBean.getPickupDate();
        returnMillis = pickDropBean.getDropoffDate();
        returnResult();
    }

    public void updateLayoutDirection() {
        // Only the "ar" language switches the root to right-to-left; every other language gets
        // left-to-right.
        boolean isRtl = TextUtils.equals("ar",
                LocaleUtils.getLanguage());
        if (rootLayout != null) {
            rootLayout.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LocaleHelper.Companion.getInstance().applyAppLocale(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_pickup_return_calendar);

        StatusBarUtils.setTransparent(this, null);
        StatusBarUtils.setLightMode(this, true);

        // Without a bean, onCreate stops before binding any view, so the null checks in
        // updateDateTexts, updateTimeTexts and refreshSelection make those later calls return
        // early.
        pickDropBean = getIntent().getParcelableExtra(PickDropCalendarBean.class.getSimpleName());
        if (pickDropBean == null) {
            return;
        }

        rootLayout = findViewById(R.id.rootLayout);
        // Sets the root's bottom margin to the navigation-bar inset so the bottom controls are not
        // drawn under that bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (mlp != null) {
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, insets.bottom);
                view.setLayoutParams(mlp);
            }
            return windowInsets;
        });

        closeButton = findViewById(R.id.calendar_close);
        // The close button shares the Back path, so it also returns the original times.
        closeButton.setOnClickListener(v -> onBackPressed());

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(pickDropBean.getPickupDate());
        endCalendar.setTimeInMillis(pickDropBean.getDropoffDate());

        Calendar calendarFirst = Calendar.getInstance();
        // The calendar list is counted from the bean's start date, matching getMonthCount.
        calendarFirst.setTimeInMillis(pickDropBean.getStartDate());

        Calendar calendarSecond = Calendar.getInstance();
        calendarSecond.setTimeInMillis(pickDropBean.getDropoffDate());

        pickerView = findViewById(R.id.pickerView);
        pickerView.setController(this, true);
        // Scrolls to the month offset from the start date to the dropoff date; for example, a
        // dropoff two months after the start date opens at position 2.
        pickerView.scrollToPosition(DateUtils.monthsBetween(calendarFirst, calendarSecond));

        pickDateText = findViewById(R.id.calendar_pick_date_tv);
        pickTimeText = findViewById(R.id.calendar_pick_time_tv);
        dropOffDateText = findViewById(R.id.calendar_drop_off_date_tv);
        dropOffTimeText = findViewById(R.id.calendar_drop_off_time_tv);
        periodText = findViewById(R.id.calendar_period_tv);

        // Initial day count comes from the bean; refreshSelection later replaces it with a value
        // computed from the selected hours.
        long diffDays = pickDropBean.getDayInterval();
        periodText.setText(String.valueOf(diffDays));

        pickSeekBar = findViewById(R.id.calendar_seek_bar1);
        dropSeekBar = findViewById(R.id.calendar_seek_bar2);
        pickSeekBar.setOnSeekBarChangeListener(this);
        dropSeekBar.setOnSeekBarChangeListener(this);

        pickSeekBar.setName("pickup");
        dropSeekBar.setName("dropoff");

        // At this point applyButton and tipPopup are still null, so the refreshSelection call at
        // the end of updateDateTexts returns without parsing anything.
        updateDateTexts(startCalendar, endCalendar);

        // Taken from the calendars after the date texts are set; updateTimeTexts formats the time
        // texts from these values in onResume.
        pickupMillis = startCalendar.getTimeInMillis();
        returnMillis = endCalendar.getTimeInMillis();

        tipView = LayoutInflater.from(this).inflate(R.layout.calendar_popup_tip, null);
        tipText = tipView.findViewById(R.id.calendar_popup_tip_text);
        // Full-width tip shown by refreshSelection above containerView for the minimum-rental and
        // minimum-charge messages.
        tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        containerView = findViewById(R.id.ll_container);

        applyButton = findViewById(R.id.apply);
        applyButton.setOnClickListener(v -> {
            // Re-parses the current texts and seek values first, so the result carries the latest
            // selection rather than the last refreshed one.
            refreshSelection();
            returnResult();
        });
    }

    /**
     * @return PickDropCalendarBean
     */
    @Override
    public PickDropCalendarBean getPickDropCalendarBean() {
        return pickDropBean;
    }

    /**
     * Rebuilds epoch millis from a displayed date text and a 24-hour time text. The format pair
     * must match the one updateDateTexts used, which buddhistYear records. Returns 0 when parsing
     * fails, and callers then keep their previous value.
     */
    long parseDateTime(String date, String time) {

        String value = date + " " + time;

        // Dates shown with format8 had THAI_YEAR_OFFSET added for "th", so that many years are
        // removed to get the real year back.
        if (buddhistYear) {
            String format = getString(R.string.calender_format8) + " " + getString(R.string.calender_format9);
            Calendar calendar = DateUtils.parseCalendar(value, format);
            if (calendar != null) {
                if ("th".equals(LocaleUtils.getLanguage())) {
                    calendar.add(Calendar.YEAR, -THAI_YEAR_OFFSET);
                }
                return calendar.getTimeInMillis();
            }
        } else {
            //Need to set the year, it's not parsed
            String format = getString(R.string.calender_format7) + " " + getString(R.string.calender_format9);
            Calendar calendar = DateUtils.parseCalendar(value, format);
            if (calendar != null) {
                // Puts the current year on the parsed calendar; updateDateTexts only chooses
                // format7 when neither date's year is later than the current year.
                calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                return calendar.getTimeInMillis();
            }
        }

        return 0;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public int getMonthCount() {
        // Counts months inclusively from the bean's start date to its end date; both in the same
        // month gives 0 + 1 = 1 month.
        Calendar calendarFirst = Calendar.getInstance();
        calendarFirst.setTimeInMillis(pickDropBean.getStartDate());

        Calendar calendarSecond = Calendar.getInstance();
        calendarSecond.setTimeInMillis(pickDropBean.getEndDate());
        return DateUtils.monthsBetween(calendarFirst, calendarSecond) + 1;
    }

    @Override
    public SimpleMonthAdapter createAdapter(Context context, DatePickerController dayPickerListener, TypedArray ta, boolean isHeaderVisible) {
        // Supplies the adapter DayPickerView uses to build its months.
        return new RentCarSimpleMonthAdapter(context, dayPickerListener, ta, isHeaderVisible);
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> range) {
        // Only the date texts change here; the time parts come from the seek bars when
        // refreshSelection runs at the end of updateDateTexts.
        updateDateTexts(range.getFirst().getCalendar(), range.getLast().getCalendar());
    }

    private void updateDateTexts(Calendar startCalendar, Calendar endCalendar) {
        // Also true when onCreate returned early without a bean, because these views were never
        // bound.
        if (pickDateText == null || dropOffDateText == null) {
            return;
        }

        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        String pickupFormat;
        String dropoffFormat;

        long startTimeMillis = startCalendar.getTimeInMillis();
        long endTimeMillis = endCalendar.getTimeInMillis();

        // If either year is after the current year, the year-bearing format8 is used; otherwise
        // format7 is used, and parseDateTime fills the current year back in.
        if (startYear <= nowYear && endYear <= nowYear) {
            buddhistYear = false;
            pickupFormat = getString(R.string.calender_format7);
            dropoffFormat = getString(R.string.calender_format7);
        } else {
            buddhistYear = true;
            if ("th".equals(LocaleUtils.getLanguage())) {
                // Shifts only the displayed instant by THAI_YEAR_OFFSET years; startCalendar and
                // endCalendar themselves are unchanged.
                nowCalendar.setTimeInMillis(startTimeMillis);
                nowCalendar.add(Calendar.YEAR, THAI_YEAR_OFFSET);
                startTimeMillis = nowCalendar.getTimeInMillis();

                nowCalendar.setTimeInMillis(endTimeMillis);
                nowCalendar.add(Calendar.YEAR, THAI_YEAR_OFFSET);
                endTimeMillis = nowCalendar.getTimeInMillis();
            }
            pickupFormat = getString(R.string.calender_format8);
            dropoffFormat = getString(R.string.calender_format8);
        }

        String startDateStr = DateUtils.formatLocalizedDate(startTimeMillis, pickupFormat);
        String endDateStr = DateUtils.formatLocalizedDate(endTimeMillis, dropoffFormat);

        pickDateText.setText(startDateStr);
        dropOffDateText.setText(endDateStr);
        // Recomputes millis, day count and control states from the new date texts.
        refreshSelection();
    }

    private void updateTimeTexts() {
        if (pickTimeText == null) {
            return;
        }
        // Time texts use format9 in 24-hour mode and format10 otherwise. In 12-hour mode, exact
        // noon and midnight matches are replaced by the noon and midnight labels.
        if (DateUtils.is24HourFormat(this)) {
            String startTimeStr = DateUtils.formatLocalizedDate(pickupMillis, getString(R.string.calender_format9));
            String endTimeStr = DateUtils.formatLocalizedDate(returnMillis, getString(R.string.calender_format9));
            pickTimeText.setText(startTimeStr);
            dropOffTimeText.setText(endTimeStr);
        } else {
            String startTimeStr = DateUtils.formatLocalizedDate(pickupMillis, getString(R.string.calender_format10));
            String endTimeStr = DateUtils.formatLocalizedDate(returnMillis, getString(R.string.calender_format10));
            if (TextUtils.equals(startTimeStr, getString(R.string.calender_noon_value))) {
                pickTimeText.setText(R.string.calender_noon);
            } else if (TextUtils.equals(startTimeStr, getString(R.string.calender_midnight_value))
                    || TextUtils.equals(startTimeStr, getString(R.string.calender_midnight_value_1))) {
                pickTimeText.setText(R.string.calender_midnight);
            } else {
                pickTimeText.setText(startTimeStr);
            }

            if (TextUtils.equals(endTimeStr, getString(R.string.calender_noon_value))) {
                dropOffTimeText.setText(R.string.calender_noon);
            } else if (TextUtils.equals(endTimeStr, getString(R.string.calender_midnight_value))
                    || TextUtils.equals(endTimeStr, getString(R.string.calender_midnight_value_1))) {
                dropOffTimeText.setText(R.string.calender_midnight);
            } else {
                dropOffTimeText.setText(endTimeStr);
            }
        }

        // Positions each bar at the index of its displayed time text in the array. A text that is
        // not in the array gives indexOf -1, which ProgressBar clamps to progress 0. setData keeps
        // the given array because it has more than one entry.
        if (DateUtils.is24HourFormat(this)) {
            String[] times24 = getResources().getStringArray(R.array.calendar_time_arr_24);
            int pickIndex = Arrays.asList(times24).indexOf(pickTimeText.getText().toString());
            int dropIndex = Arrays.asList(times24).indexOf(dropOffTimeText.getText().toString());
            pickSeekBar.setMax(times24.length - 1);
            dropSeekBar.setMax(times24.length - 1);
            pickSeekBar.setData(times24);
            dropSeekBar.setData(times24);
            pickSeekBar.setProgress(pickIndex);
            dropSeekBar.setProgress(dropIndex);
        } else {
            String[] times12 = getResources().getStringArray(R.array.calendar_time_arr_12);
            // Whitespace is removed from the array entries and from the shown texts before
            // matching, so formatting differences in spacing do not break the lookup.
            String[] times12Mod = Arrays.stream(times12)
                    .map(s -> {
                        if (s != null) {
                            return s.replaceAll("\\s", "");
                        } else {
                            return null;
                        }
                    }).toArray(String[]::new);
            String pickTimeStr = pickTimeText.getText().toString();
            String dropTimeStr = dropOffTimeText.getText().toString();
            int pickIndex = Arrays.asList(times12Mod).indexOf(pickTimeStr.replaceAll("\\s", ""));
            int dropIndex = Arrays.asList(times12Mod).indexOf(dropTimeStr.replaceAll("\\s", ""));

            pickSeekBar.setMax(times12.length - 1);
            dropSeekBar.setMax(times12.length - 1);
            pickSeekBar.setData(times12);
            dropSeekBar.setData(times12);
            pickSeekBar.setProgress(pickIndex);
            dropSeekBar.setProgress(dropIndex);
        }
    }

    /**
     * Central state update: parses both instants, recomputes the day count, and then sets the
     * enabled look of both bars, the Apply button and the tip. Later checks override earlier ones,
     * and each early return leaves all state below it untouched.
     */
    private void refreshSelection() {
        if (isFinishing() || applyButton == null || tipPopup == null) {
            return;
        }
        if (pickSeekBar == null || dropSeekBar == null) {
            return;
        }
        // getCur24Value returns null until the bar's times array is set by updateTimeTexts in
        // onResume, so earlier calls stop here.
        String pickupTime24H = pickSeekBar.getCur24Value();
        if (TextUtils.isEmpty(pickupTime24H)) {
            return;
        }
        String dropOffTime24H = dropSeekBar.getCur24Value();
        if (TextUtils.isEmpty(dropOffTime24H)) {
            return;
        }
        String pickupDateStr = pickDateText.getText().toString().trim();
        String dropOffDateStr = dropOffDateText.getText().toString().trim();

        long pickupTimeMillis = parseDateTime(pickupDateStr, pickupTime24H);
        if (pickupTimeMillis > 0) {
            pickupMillis = pickupTimeMillis;
        }
        long dropOffTimeMillis = parseDateTime(dropOffDateStr, dropOffTime24H);
        if (dropOffTimeMillis > 0) {
            returnMillis = dropOffTimeMillis;
        }

        // Example: pickup 10:00 and return 13:00 on the same day give 3.0 hours, a day count of
        // max(1, ceil(0.125)) = 1, and the minimum-rental branch below.
        double totalHours = (returnMillis - pickupMillis) / 1000.0 / 60.0 / 60.0;

        if (periodText != null) {
            // Any positive span is rounded up to whole days, and the minimum is 1. A 50-hour span
            // gives ceil(2.08) = 3. A negative span also shows 1, because ceil of a small negative
            // ratio is 0.
            periodText.setText(String.valueOf(Math.max(1, (int) Math.ceil(totalHours / 24.0))));
        }

        if (pickerView != null) {
            // Redraws the month list so day cells reflect the updated selection.
            pickerView.getAdapter().notifyDataSetChanged();
        }

        // Pickup must fall between bean.getStartDate() and bean.getEndDate(), both ends included.
        if (pickupMillis >= pickDropBean.getStartDate() && pickupMillis <= pickDropBean.getEndDate()) {
            pickSeekBar.setAlpha(1.0f);
            pickSeekBar.setClickable(true);
            pickSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_sel);
            applyButton.setAlpha(1.0f);
            applyButton.setClickable(true);
        } else {
            pickSeekBar.setAlpha(0.4f);
            pickSeekBar.setClickable(false);
            pickSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_gray);
        }

        // Return is allowed only when it is not before pickup and pickup is not after bean.getEndDate().
        if (returnMillis >= pickupMillis && pickupMillis <= pickDropBean.getEndDate()) {
            dropSeekBar.setAlpha(1.0f);
            dropSeekBar.setClickable(true);
            dropSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_sel);
        } else {
            dropSeekBar.setAlpha(0.4f);
            dropSeekBar.setClickable(false);
            dropSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_gray);
        }

        // Apply is active only when both bars are clickable. The tip's content is hidden
        // otherwise, though the popup itself is not dismissed here.
        if (pickSeekBar.isClickable() && dropSeekBar.isClickable()) {
            applyButton.setAlpha(1.0f);
            applyButton.setClickable(true);
            tipPopup.getContentView().setVisibility(View.VISIBLE);
        } else {
            applyButton.setAlpha(0.4f);
            applyButton.setClickable(false);
            tipPopup.getContentView().setVisibility(View.GONE);
        }

        // A return before pickup hides the tip, greys the return bar and disables Apply, whatever
        // the earlier checks set.
        if (totalHours < 0) {
            tipPopup.dismiss();
            dropSeekBar.setAlpha(0.4f);
            dropSeekBar.setClickable(false);
            applyButton.setAlpha(0.4f);
            applyButton.setClickable(false);
            dropSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_gray);
            return;
        }

        // Spans of at least 0 and under 4 hours show the pink minimum-rental tip, then grey the
        // return bar and Apply.
        if (totalHours < 4) {
            tipView.setBackgroundResource(R.drawable.calendar_popup_bg_pink);
            tipText.setTextColor(0xFFF85C71);
            tipText.setText(R.string.calender_minimum_rental);
            tipPopup.showAsDropDown(containerView, 0, -(containerView.getHeight() + DensityUtils.dip2px(33.0f)));
            dropSeekBar.setAlpha(0.4f);
            dropSeekBar.setClickable(false);
            applyButton.setAlpha(0.4f);
            applyButton.setClickable(false);
            dropSeekBar.getPopupWindow().getContentView().setBackgroundResource(R.drawable.calendar_popup_gray);
            return;
        }

        // Compares only the times of day: the blue minimum-charge tip appears when the return
        // bar's index is later than the pickup bar's and Apply is still enabled.
        if (dropSeekBar.getProgress() > pickSeekBar.getProgress() && applyButton.isClickable()) {
            tipView.setBackgroundResource(R.drawable.calendar_popup_bg_blue);
            tipText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            tipText.setText(R.string.calender_minimum_charge);
            tipPopup.showAsDropDown(containerView, 0, -(containerView.getHeight() + DensityUtils.dip2px(33.0f)));
        } else {
            tipPopup.dismiss();
        }
    }

    private void returnResult() {
        // A new bean carries only the two selected instants; the same values also go back through
        // the activity result.
        PickDropCalendarBean bean = new PickDropCalendarBean();
        bean.setPickupDate(pickupMillis);
        bean.setDropoffDate(returnMillis);

        EventBus.getDefault().post(bean);

        Intent intent = new Intent();
        intent.putExtra("pickUpDate", pickupMillis);
        intent.putExtra("returnDate", returnMillis);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Launches this screen for a result under REQUEST_CODE. A second call within 500 ms of the
     * last accepted one is ignored.
     */
    public static void start(Activity activity, PickDropCalendarBean bean) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 500L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        Intent intent = new Intent(activity, PickupReturnCalendarActivity.class);
        intent.putExtra(PickDropCalendarBean.class.getSimpleName(), bean);
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(R.anim.zoom_enter, R.anim.idle);
    }

    /**
     * Callback method to be invoked when the progress level is changed by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this to disable advancing the seekbar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable advancing the seekbar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Read the selected time after a 200 millisecond delay
        seekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seekBar instanceof MSeekBar) {
                    MSeekBar mSeekBar = (MSeekBar) seekBar;
                    String selectedTime = mSeekBar.getCurText();

                    if (TextUtils.equals(mSeekBar.getName(), "pickup")) {
                        pickTimeText.setText(selectedTime);
                    } else if (TextUtils.equals(mSeekBar.getName(), "dropoff")) {
                        dropOffTimeText.setText(selectedTime);
                    }
                    // Runs for either bar, so moving one time can enable or disable both bars and
                    // Apply.
                    refreshSelection();
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the seek bars are placed again from pickupMillis and
        // returnMillis each time the screen returns to the foreground.
        updateTimeTexts();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus reapplies all states and may show the tip again; losing focus dismisses
        // the tip popup.
        if (hasFocus) {
            refreshSelection();
        } else {
            if (tipPopup != null) {
                tipPopup.dismiss();
            }
        }
    }
}
