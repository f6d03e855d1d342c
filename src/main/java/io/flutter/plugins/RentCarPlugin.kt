package io.flutter.plugins

import com.andexert.calendarlistview.library.model.PickDropCalendarBean
import com.draravan.mobile.feature.rentcar.DriverProfile
import com.draravan.mobile.feature.rentcar.PickupReturnCalendarActivity
import com.draravan.mobile.feature.rentcar.SearchLocationStore
import com.app.common.util.DateUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RentCarPlugin : BasePlugin2() {
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext2
    ): Boolean {
        // A null payload is answered with an error and counts as handled.
        if (obj == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }

        when (method) {
            "selectLocation" -> {
                // The location and age selections post an object on the default EventBus and reply
                // success immediately.
                val sl = SearchLocationStore()
                sl.setName(obj.optString("type"))
                sl.setLocation(obj.optJSONObject("location"))
                EventBus.getDefault().q(sl)
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
            "selectCalendar" -> {
                // Dates come from optString, so a missing key reaches DateUtil.parseDate as an
                // empty string. A missing "day_interval" reads as 0.
                val pickDropCalendarBean = PickDropCalendarBean()
                pickDropCalendarBean.B(DateUtil.parseDate(obj.optString("pickup_date")))
                pickDropCalendarBean.w(DateUtil.parseDate(obj.optString("dropoff_date")))
                pickDropCalendarBean.H(DateUtil.parseDate(obj.optString("start_date")))
                pickDropCalendarBean.x(DateUtil.parseDate(obj.optString("end_date")))
                pickDropCalendarBean.s(obj.optInt("day_interval"))
                pickDropCalendarBean.v(false)
                // The calendar screen is opened without sending any reply from here.
                PickupReturnCalendarActivity.start(host.getActivityProvider().getActivity(), pickDropCalendarBean)
                return true
            }
            "selectAge" -> {
                EventBus.getDefault().q(DriverProfile(obj.optString("age")))
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
        }

        return super.handleMethod(method, obj, callbackContext)
    }
}
