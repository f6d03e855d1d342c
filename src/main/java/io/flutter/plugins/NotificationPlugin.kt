/*
 * Lets Flutter subscribe to named native notifications and forwards matching EventBus events to
 * it. "addListener" records the params in the listeners object under their "notification" name.
 * Each @Subscribe handler runs on the main thread and checks that a name is registered before
 * calling notifyJson or notifyString. The plugin registers with the default EventBus in initialize
 * and unregisters in destroy, so events arrive only between those two calls. Handlers cover login
 * and logout strings, rental-car age, date, location and nationality choices, and route visibility
 * changes.
 */
package io.flutter.plugins

import com.andexert.calendarlistview.library.model.PickDropCalendarBean
import com.draravan.m.common.App
import com.draravan.mobile.feature.rentcar.DriverProfile
import com.draravan.mobile.feature.rentcar.RentcarQuery
import com.draravan.mobile.feature.rentcar.SearchLocationStore
import com.draravan.m.model.VisibilityEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * @description 通知类插件
 */
class NotificationPlugin : HostedPlugin() {
    /**
     * Keyed by notification name. Registering the same name again replaces the earlier params, and
     * handlers only check whether a key is present.
     */
    private val listeners = JSONObject()

    override fun handleMethod(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        if (params == null) {
            callbackContext.sendJsonResult(buildDefaultError())
            return true
        }

        when (method) {
            "addListener" -> {
                val notification = params.optString("notification")
                // A successful registration sends no reply; only an empty or missing name gets the
                // default error.
                if (notification.isNotEmpty()) {
                    listeners.put(notification, params)
                } else {
                    callbackContext.sendJsonResult(buildDefaultError())
                }
                return true
            }
            else -> return super.handleMethod(method, params, callbackContext)
        }
    }

    override fun initialize(pluginManager: PluginManager) {
        super.initialize(pluginManager)
        EventBus.getDefault().register(this)
    }

    override fun destroy() {
        super.destroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(message: String) {
        // Each login or logout message reaches at most one listener: "OnLoginStatusChanged" is
        // preferred, and the second name is used only when the first is not registered.
        when (message) {
            "logout" -> {
                if (listeners.has("OnLoginStatusChanged")) {
                    notifyJson("OnLoginStatusChanged", null)
                } else if (listeners.has("QRWUserManagerLoginStatusDidChangeNotification")) {
                    notifyJson("QRWUserManagerLoginStatusDidChangeNotification", null)
                }
            }
            "login" -> {
                if (listeners.has("OnLoginStatusChanged")) {
                    // Login sends the account's toString text, while logout above sends a null
                    // payload.
                    notifyString("OnLoginStatusChanged", App.getInstance().account.toString())
                } else if (listeners.has("QRWUserManagerLoginStatusDidChangeNotification")) {
                    notifyString("QRWUserManagerLoginStatusDidChangeNotification", App.getInstance().account.toString())
                }
            }
        }
    }

    /**
     * 租车首页 年龄 选择通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSearchAgeChanged(event: DriverProfile) {
        if (listeners.has("ERCHomeSearchAgeDidSelected")) {
            notifyJson("ERCHomeSearchAgeDidSelected",
                JSONObject()
                    .put("age", event.age)
                    .put("from", event.remark))
        }
    }

    /**
     * 租车首页 日历 选择通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSearchDateChanged(event: PickDropCalendarBean) {
        // The event fires only when both the pickup and dropoff timestamps are positive; a value
        // of 0 or less on either side suppresses it.
        if (event.pickupDate > 0L && event.dropoffDate > 0L && listeners.has("ERCHomeSearchPickupDropoffDateDidChangeNotification")) {
            notifyJson("ERCHomeSearchPickupDropoffDateDidChangeNotification",
                JSONObject()
                    .put("pickup_date", event.pickupDate)
                    .put("dropoff_date", event.dropoffDate))
        }
    }

    /**
     * 租车首页 地点 选择通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSearchLocationChanged(event: SearchLocationStore) {
        // event.name picks the notification. Any other name maps to an empty key, which
        // addListener never stores, so nothing is sent.
        val name = when (event.name) {
            "pickup" -> "ERCHomeSearchPickupLocationDidSelected"
            "dropoff" -> "ERCHomeSearchDropoffLocationDidSelected"
            else -> ""
        }
        if (listeners.has(name)) {
            notifyJson(name, event.location)
        }
    }

    /**
     * 租车首页 国籍 选择通知监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSearchNationalityChanged(event: RentcarQuery) {
        if (listeners.has("ERCHomeSearchNationalityDidSelected")) {
            // put adds "from" to event.data itself and returns that same object, so the event's
            // own data gains the key.
            notifyJson("ERCHomeSearchNationalityDidSelected", event.data.put("from", event.label))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVisibilityChanged(event: VisibilityEvent) {
        if (listeners.has("OnVisibilityChanged")) {
            // The event's status is sent under the key "type", next to its route.
            notifyJson("OnVisibilityChanged",
                JSONObject()
                    .put("route", event.route)
                    .put("type", event.status))
        }
    }
}
