/*
 * Forwards rent-car choices from the caller to native code. Location and age choices are posted as
 * events on the default EventBus and answered with success. A calendar request opens the
 * pickup/return calendar screen and sends no result. A null payload is rejected with an error
 * before any branch runs.
 */
package io.flutter.plugins

import com.andexert.calendarlistview.library.model.PickDropCalendarBean
import com.draravan.mobile.feature.rentcar.DriverProfile
import com.draravan.mobile.feature.rentcar.PickupReturnCalendarActivity
import com.draravan.mobile.feature.rentcar.SearchLocationStore
import com.app.common.util.DateUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RentCarPlugin : HostedPlugin() {
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if (obj == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }

        when (method) {
            "selectLocation" -> {
                val selection = SearchLocationStore()
                // The `type` field becomes the selection's name; missing keys give an empty name
                // or a null location rather than an error.
                selection.name = obj.optString("type")
                selection.location = obj.optJSONObject("location")
                EventBus.getDefault().post(selection)
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
            "selectCalendar" -> {
                val pickDropCalendarBean = PickDropCalendarBean()
                // All four dates go through DateUtil.parseDate, and an absent key passes it an
                // empty string; day_interval becomes 0 when missing.
                pickDropCalendarBean.setPickupDate(DateUtil.parseDate(obj.optString("pickup_date")))
                pickDropCalendarBean.setDropoffDate(DateUtil.parseDate(obj.optString("dropoff_date")))
                pickDropCalendarBean.setStartDate(DateUtil.parseDate(obj.optString("start_date")))
                pickDropCalendarBean.setEndDate(DateUtil.parseDate(obj.optString("end_date")))
                pickDropCalendarBean.setDayInterval(obj.optInt("day_interval"))
                pickDropCalendarBean.setShowPrice(false)
                // Only the screen is started here; any later outcome is left to that activity, and
                // the callback is not answered.
                PickupReturnCalendarActivity.start(host.getActivityProvider().getActivity(), pickDropCalendarBean)
                return true
            }
            "selectAge" -> {
                EventBus.getDefault().post(DriverProfile(obj.optString("age")))
                callbackContext.sendJsonResult(buildSuccess())
                return true
            }
        }

        return super.handleMethod(method, obj, callbackContext)
    }
}
