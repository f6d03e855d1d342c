/*
 * Bridges a web request for a pick-up and return date picker to a native calendar screen and sends
 * the chosen dates back. execute reads the two dates, a selectable range, a day interval and a
 * price flag, and shifts every time by a relative timezone offset. It keeps the action and both
 * offsets in fields, registers the plugin for activity results and opens the calendar on the UI
 * thread. onActivityResult reverses the same shift on the returned dates and replies under the
 * stored action. The reply therefore depends on the field values left by the execute call that
 * opened the screen.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.google.gson.JsonObject;
import com.draravan.mobile.feature.rentcar.PickupReturnCalendarActivity;
import com.app.common.util.DateUtil;

import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期选择插件
 */
public class CalendarPlugin extends BasePlugin {

    /**
     * Kept so that onActivityResult, which gets no action name of its own, can address its reply
     * through success(action, ...).
     */
    private String action;
    // 当前手机时区相对于0时区的偏移量（毫秒）
    private long mAppTimezoneOffset;
    // 系统默认时区与传进来的时区的相对偏移（毫秒）
    private long mTimezoneRelativeOffset;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Set on every call, including actions passed to the superclass, so any call made while
        // the calendar is open changes which action the later result is sent to.
        this.action = action;

        if (TextUtils.equals(action, "book_pickUpReturnCalendar")) {
            JSONObject jsonObject = args.optJSONObject(0);
            // Without a first argument object, the error payload is sent through
            // callbackContext.success, so the caller sees the failure only inside the response
            // body.
            if (jsonObject == null) {
                callbackContext.success(PluginResponse.error().toString());
                return true;
            }

            long start = DateUtil.parseMillis(jsonObject.optString("pickUpDate"));
            long end = DateUtil.parseMillis(jsonObject.optString("returnDate"));

            // The range array holds the selectable window: index 0 is its start and index 1 is its
            // end.
            JSONArray range = jsonObject.optJSONArray("range");
            long rangeStart = DateUtil.parseMillis(range.optString(0));
            long rangeEnd = DateUtil.parseMillis(range.optString(1));

            int dayInterval = jsonObject.optInt("dayInterval");
            // Only the value "r", in any letter case, turns prices on; an absent or different
            // showDefault gives false.
            boolean showPrice = "r".equalsIgnoreCase(jsonObject.optString("showDefault"));

            // 传进来的时区偏移量（分钟）
            long timezoneOffset = jsonObject.optLong("timezoneOffset");

            // 系统设置的应用时区对于 0 时区的偏移量
            mAppTimezoneOffset = TimeZone.getDefault().getRawOffset();
            // DST savings are added when the current instant falls in daylight time, so the offset
            // is the one in effect now. For example, a raw offset of 3,600,000 becomes 7,200,000
            // in summer.
            if (TimeZone.getDefault().inDaylightTime(new Date())) {
                mAppTimezoneOffset += TimeZone.getDefault().getDSTSavings();
            }

            // 传入了时区偏移量时，计算与系统时区的相对偏移
            mTimezoneRelativeOffset = 0;
            if (timezoneOffset > 0) {
                // The incoming minutes use the opposite sign to the device offset. With the device
                // at UTC+8 (28,800,000) and 300 passed in, the result is 28,800,000 + 18,000,000 =
                // 46,800,000 ms. Only a positive value sets this; zero or negative leaves it 0, so
                // no earlier call's offset carries over.
                mTimezoneRelativeOffset = mAppTimezoneOffset - (-timezoneOffset * 60_000);
            }
            // 如果偏移量不为0，则时间值需要减去偏移量
            if (mTimezoneRelativeOffset != 0) {
                // All four times move by the same amount, so the dates and the range keep their
                // positions relative to each other.
                start = start - mTimezoneRelativeOffset;
                rangeStart = rangeStart - mTimezoneRelativeOffset;
                rangeEnd = rangeEnd - mTimezoneRelativeOffset;
                end = end - mTimezoneRelativeOffset;
            }

            final PickDropCalendarBean pickDropCalendarBean = new PickDropCalendarBean();
            pickDropCalendarBean.setPickupDate(start);
            pickDropCalendarBean.setDropoffDate(end);
            pickDropCalendarBean.setDayInterval(dayInterval);
            pickDropCalendarBean.setStartDate(rangeStart);
            pickDropCalendarBean.setEndDate(rangeEnd);
            pickDropCalendarBean.setShowPrice(showPrice);

            // Must run before the activity starts so that Cordova delivers the calendar's result
            // to this plugin's onActivityResult.
            cordova.setActivityResultCallback(this);

            // execute returns true without replying; the answer comes later from onActivityResult.
            cordova.getActivity().runOnUiThread(() -> PickupReturnCalendarActivity.start(cordova.getActivity(), pickDropCalendarBean));
            return true;
        }

        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            if (requestCode == PickupReturnCalendarActivity.REQUEST_CODE) {
                long pickUpDate = intent.getLongExtra("pickUpDate", 0);
                long returnDate = intent.getLongExtra("returnDate", 0);
                // getLongExtra returns the default 0 when an extra is missing, so a result without
                // both dates falls through to the error reply.
                if (pickUpDate > 0 && returnDate > 0) {
                    // Reports the device offset in minutes with its sign flipped. A device at
                    // UTC+8 gives 28,800,000 / 60,000 = 480, which is reported as -480.
                    long outputOffset = -(mAppTimezoneOffset / 60_000);
                    // Adding the offset undoes the subtraction made in execute, so the caller gets
                    // its dates back in its own timezone frame.
                    if (mTimezoneRelativeOffset != 0) {
                        pickUpDate = pickUpDate + mTimezoneRelativeOffset;
                        returnDate = returnDate + mTimezoneRelativeOffset;
                    }

                    JsonObject data = new JsonObject();
                    data.addProperty("pickUpDate", pickUpDate);
                    data.addProperty("returnDate", returnDate);
                    data.addProperty("timezoneOffset", outputOffset);
                    success(action, PluginResponse.success(data).toString());
                    return;
                }
            }
        }
        // A null intent, a different request code or a missing date all produce an error reply
        // under the stored action.
        success(action, PluginResponse.error().toString());
    }
}
