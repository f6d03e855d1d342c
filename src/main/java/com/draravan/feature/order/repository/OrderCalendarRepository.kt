/*
 * Mirrors car-hire orders into the device calendar through the Android CalendarContract content
 * provider. fetchOrderInfos asks the network client for order details. For each returned order,
 * the callback removes that order's calendar event on an IO thread and, depending on status, adds
 * a fresh one. Events are found again by the order id stored in their ORIGINAL_ID column through
 * toOriginalId. Adding an event first finds or creates a dedicated local calendar bound to a fixed
 * account email and type, then inserts the event and a reminder. Callers must already hold
 * calendar read and write permissions, since the MissingPermission lint checks are only suppressed
 * here.
 */
package com.draravan.feature.order.repository

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import app.order.OrderListResponse
import app.order.RebookOrder
import app.order.RebookOrderInfo
import com.app.common.util.AppContextHolder
import com.app.common.util.DateUtil
import com.draravan.m.lib.R
import com.draravan.m.network.zapi.ZApiClient
import com.calneno.common.tool.net.response.ResponseCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import request.RequestHost
import java.net.URLEncoder
import java.util.TimeZone

/**
 * 本地日历订单
 */
class OrderCalendarRepository {

    /**
     * Content URIs of the provider's events, calendars and reminders tables, plus the fixed
     * identity of the app's own calendar; queryCalendarId matches on ACCOUNT_EMAIL and
     * ACCOUNT_TYPE, so changing either makes an existing calendar unfindable and a new one gets
     * created.
     */
    companion object {
        private const val EVENTS_URI = "content://com.android.calendar/events"
        private const val CALENDARS_URI = "content://com.android.calendar/calendars"
        private const val REMINDERS_URI = "content://com.android.calendar/reminders"

        /**
         * ACCOUNT_NAME only fills the calendar's NAME column, while ACCOUNT_EMAIL is what goes
         * into the provider's ACCOUNT_NAME and OWNER_ACCOUNT columns and is used for every lookup.
         */
        private const val ACCOUNT_NAME = "carhire123"
        private const val ACCOUNT_EMAIL = "carhire123@mail.example"
        private const val ACCOUNT_TYPE = "com.android.carhire"
        private const val CALENDAR_DISPLAY_NAME = "carhire123账户"
    }

    /**
     * 插入日历账户
     * @return 返回日历id，-1表示失败
     */
    @SuppressLint("MissingPermission")
    private fun insertCalendar(context: Context): Long {
        // The calendar's time zone is the device default at creation time and is not updated
        // afterwards.
        val timeZone = TimeZone.getDefault()
        val value = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_EMAIL)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
            // VISIBLE and SYNC_EVENTS set to 1 make the calendar and its events show up in
            // calendar apps.
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            // Owner access level is what allows this app to write events into the calendar it
            // creates.
            put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
            )
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_EMAIL)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        }
        // The provider only accepts inserts into the calendars table from a sync adapter, so the
        // URI carries CALLER_IS_SYNCADAPTER plus the same account name and type that are in the
        // values.
        var uri = Uri.parse(CALENDARS_URI).buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_EMAIL)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            .build()
        uri = context.contentResolver.insert(uri, value)
        // The returned URI ends in the new row id, e.g. a URI ending in /calendars/7 yields 7; a
        // null URI from the resolver becomes -1.
        return uri?.let { ContentUris.parseId(it) } ?: -1
    }

    /**
     * After a successful insert it queries again instead of using the insert's Long id, so callers
     * get the same Int _ID that later lookups return; -1 means both lookup and creation failed.
     */
    private fun getOrCreateCalendarId(context: Context): Int {
        val calendarId = queryCalendarId(context)
        if (calendarId >= 0) return calendarId
        val id = insertCalendar(context)
        if (id >= 0) return queryCalendarId(context)
        return -1
    }

    /**
     * 查询日历id
     */
    @SuppressLint("MissingPermission")
    private fun queryCalendarId(context: Context): Int {
        // The _ID of the app's own calendar, the one insertCalendar creates for its account.
        val cursor = context.contentResolver.query(Uri.parse(CALENDARS_URI), null,
            "${CalendarContract.Calendars.ACCOUNT_NAME}=? AND ${CalendarContract.Calendars.ACCOUNT_TYPE}=?",
            arrayOf(ACCOUNT_EMAIL, ACCOUNT_TYPE), null)
            ?: return -1
        // Only the first matching row is read, so if several calendars share this account, the
        // first in cursor order wins.
        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID)
                val calendarId = cursor.getInt(columnIndex)
                return calendarId
            }
        } catch (e: Exception) {
            // A read failure is reported as -1, the same as not found, and finally still closes
            // the cursor.
            return -1
        } finally {
            cursor.close()
        }
        return -1
    }

    /**
     * 添加日历事件
     */
    @SuppressLint("MissingPermission")
    fun addEventForOrder(context: Context?, originId: String?, result: RebookOrderInfo?): Boolean {
        // A missing context, blank order id or missing order info returns false before the
        // provider is touched, so nothing is created.
        if (context == null || originId.isNullOrEmpty() || result == null) {
            return false
        }
        // A negative id means the calendar could be neither found nor created, and no event is
        // written.
        val calendarId = getOrCreateCalendarId(context)
        if (calendarId < 0) return false
        // Pickup and drop-off timestamps become DTSTART and DTEND, which CalendarContract expects
        // in epoch milliseconds; parsing is left to DateUtil.
        val pickupTime = DateUtil.parseMillis(result.pickupInfo?.timestamp)
        val dropoffTime = DateUtil.parseMillis(result.dropoffInfo?.timestamp)
        //开始事件
        val event = ContentValues().apply {
            //用origidId唯一标识
            put(CalendarContract.Events.ORIGINAL_ID, toOriginalId(originId))
            put(CalendarContract.Events.TITLE, result.title)
            put(CalendarContract.Events.DESCRIPTION, buildEventDescription(context, result))
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.DTSTART, pickupTime)
            put(CalendarContract.Events.DTEND, dropoffTime)
            put(CalendarContract.Events.HAS_ALARM, 1)
            // Start and end zones both use the device default; the provider requires
            // EVENT_TIMEZONE for events that are not all-day.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.EVENT_END_TIMEZONE, TimeZone.getDefault().id)
            // CUSTOM_APP_PACKAGE with CUSTOM_APP_URI lets a calendar app link the event back to
            // this app at jumpUrl.
            put(CalendarContract.Events.CUSTOM_APP_PACKAGE, AppContextHolder.getContext().packageName)
            put(CalendarContract.Events.CUSTOM_APP_URI, result.jumpUrl)
            put(CalendarContract.Events.EVENT_LOCATION, result.pickupInfo?.location)
        }
        //添加事件
        val newEvent = context.contentResolver.insert(Uri.parse(EVENTS_URI), event) ?: return false
        //事件提醒的设定
        val values = ContentValues().apply {
            // 事件的id
            put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
            // 提前Ｎ分钟有提醒
            put(CalendarContract.Reminders.MINUTES, 24 * 60)
            // 提醒的方式
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        // The reminder is tied to the id parsed from newEvent; 24 * 60 = 1440 minutes, so the
        // alert fires one day before pickup. This insert's result is not checked, so true is
        // returned once the event row exists.
        context.contentResolver.insert(Uri.parse(REMINDERS_URI), values)
        return true
    }

    /**
     * 删除所有日历中的事件
     */
    fun deleteOrderEvents(context: Context?, originId: String?) {
        // Queries every event row in the provider, not only this app's calendar, and deletes by
        // appended _ID each row whose ORIGINAL_ID equals toOriginalId(originId); a null or empty
        // originId matches nothing, so nothing is deleted.
        if (context == null) return
        val cursor = context.contentResolver.query(Uri.parse(EVENTS_URI), null, null, null, null)
            ?: return
        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val originIdIndex = cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID)
                    val dbOriginId = cursor.getString(originIdIndex)
                    if (!TextUtils.isEmpty(originId) && toOriginalId(originId) == dbOriginId) {
                        val eventId =
                            cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))
                        val deleteUri =
                            ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId.toLong())
                        context.contentResolver.delete(deleteUri, null, null)
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * 构造描述
     */
    @SuppressLint("StringFormatMatches")
    fun buildEventDescription(context: Context, result: RebookOrderInfo): String {
        // Each present field adds a section made of "N) ", a label line and a value line; order
        // only advances for sections actually written, so numbering has no gaps, e.g. with no
        // confirmation number the reference number becomes "1)".
        val sb = StringBuilder()
        var order = 1
        if (!TextUtils.isEmpty(result.confirmationNumber)) {
            sb.append(order++).append(") ").append(context.getString(R.string.calender_confirmation_number)).append("\n")
                .append(result.confirmationNumber).append("\n")
        }
        if (!TextUtils.isEmpty(result.referenceNumber)) {
            sb.append(order++).append(") ").append(context.getString(R.string.calender_reference_number)).append("\n")
                .append(result.referenceNumber).append("\n")
        }
        if (!TextUtils.isEmpty(result.amountPayAtPickup)) {
            sb.append(order++).append(") ").append(context.getString(R.string.calender_amount_pay_at_pickup)).append("\n")
                .append(result.amountPayAtPickup).append("\n")
        }
        // The pickup block writes date, location, address and, only when location is non-empty, a
        // navigation link, whether or not coordinates exist.
        result.pickupInfo?.let {
            if (!TextUtils.isEmpty(it.datetimeFormat)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_pick_up)).append("\n")
                    .append(it.datetimeFormat).append("\n")
            }
            if (!TextUtils.isEmpty(it.location)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_location)).append("\n")
                    .append(it.location).append("\n")
            }
            if (!TextUtils.isEmpty(it.address)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_address)).append("\n")
                    .append(it.address).append("\n")
            }
            if (!TextUtils.isEmpty(it.location)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_navigation)).append("\n")
                val lat = it.lat
                val lng = it.lng
                val zoom = java.lang.StringBuilder()
                // When both coordinates are present, each is cut to at most 8 characters and
                // placed in the path as "/@lat,lngz", e.g. "31.2304167" becomes "31.23041";
                // otherwise the path part stays empty and the link searches by location text only.
                if (!lat.isNullOrEmpty() && !lng.isNullOrEmpty()) {
                    zoom.append("/@").append(lat.substring(0, if (lat.length < 8) lat.length else 8)).append(",")
                        .append(lng.substring(0, if (lng.length < 8) lng.length else 8)).append("z")
                }
                // The location text is URL-encoded for the q parameter; if encoding throws, the
                // raw text is used instead.
                val query = try {
                    URLEncoder.encode(it.location, "utf-8")
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.location ?: ""
                }
                // The first %s takes the coordinate path part (possibly empty) and the second the
                // encoded query; the language parameter is fixed to English.
                val map = String.format("https://maps.google.com/maps%s?q=%s&hl=en", zoom.toString(), query)
                sb.append(map).append("\n")
            }
        }
        // The drop-off block repeats the pickup steps with the drop-off label, so a change to one
        // block usually needs the same change in the other.
        result.dropoffInfo?.let {
            if (!TextUtils.isEmpty(it.datetimeFormat)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_drop_off)).append("\n")
                    .append(it.datetimeFormat).append("\n")
            }
            if (!TextUtils.isEmpty(it.location)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_location)).append("\n")
                    .append(it.location).append("\n")
            }
            if (!TextUtils.isEmpty(it.address)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_address)).append("\n")
                    .append(it.address).append("\n")
            }
            if (!TextUtils.isEmpty(it.location)) {
                sb.append(order++).append(") ").append(context.getString(R.string.calender_navigation)).append("\n")
                val lat = it.lat
                val lng = it.lng
                val zoom = java.lang.StringBuilder()
                if (!lat.isNullOrEmpty() && !lng.isNullOrEmpty()) {
                    zoom.append("/@").append(lat.substring(0, if (lat.length < 8) lat.length else 8)).append(",")
                        .append(lng.substring(0, if (lng.length < 8) lng.length else 8)).append("z")
                }
                val query = try {
                    URLEncoder.encode(it.location, "utf-8")
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.location ?: ""
                }
                val map = String.format("https://maps.google.com/maps%s?q=%s&hl=en", zoom.toString(), query)
                sb.append(map).append("\n")
            }
        }
        if (!TextUtils.isEmpty(result.driverName)) {
            sb.append(order++).append(") ").append(context.getString(R.string.calender_driver)).append("\n")
                .append(result.driverName).append("\n")
        }
        // The URL section is written last and, unlike the others, gets no trailing newline.
        if (!TextUtils.isEmpty(result.jumpUrl)) {
            sb.append(order++).append(") ").append(context.getString(R.string.calender_url)).append("\n")
                .append(result.jumpUrl)
        }
        // Returns an empty string when every field is empty or missing.
        return sb.toString()
    }

    /**
     * 事件的 original_id，目前直接使用订单号
     */
    fun toOriginalId(originId: String?): String? {
        // Returns the order id unchanged; because adding, deleting and checking events all go
        // through it, changing it changes the key everywhere at once, but events already stored
        // keep the old key.
        return originId
    }

    /**
     * 订单日程是否存在
     */
    fun isOrderEventActive(context: Context?, originId: String?): Int {
        // Returns 1 if a row with this ORIGINAL_ID exists and is not marked deleted, and 0
        // otherwise, including when context or the cursor is null.
        if (context == null) return 0
        val cursor = context.contentResolver.query(Uri.parse(EVENTS_URI), null,
            "${CalendarContract.Events.ORIGINAL_ID}=?", arrayOf(originId), null);
        if (cursor == null) return 0
        var result = 0
        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val dbOriginId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID))
                    // A DELETED value of "1" counts as absent; the loop keeps overwriting result,
                    // so the last matching row decides the answer.
                    val delete = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DELETED))
                    if (toOriginalId(originId) == dbOriginId){
                        result = if ("1" == delete) 0 else 1
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor.close()
        }
        return result
    }

    /**
     * 获取订单详情
     */
    fun fetchOrderInfos(host: RequestHost?, orderIds: String) {
        // The request is queued on the network client, and the reply goes to OrderInfosCallback,
        // which keeps this repository to apply the calendar changes.
        ZApiClient.getInstance().getOrderInfos(orderIds).enqueue(OrderInfosCallback(host, this))
    }

    private class OrderInfosCallback(host: RequestHost?, private val repository: OrderCalendarRepository) :
        ResponseCallback<OrderListResponse>(host) {

        /**
         * Provider calls block, so each order is processed on the IO scheduler and results are
         * delivered on the main thread; a null response or list does nothing.
         */
        override fun onResponse(response: OrderListResponse?) {
            response?.orderList?.let { it ->
                Observable.fromIterable(it)
                    .map { processOrderInfo(repository, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SyncResultObserver())
            }
        }

        /**
         * All results, errors and completion are ignored, so the per-order messages are built but
         * not shown.
         */
        private class SyncResultObserver : DisposableObserver<String>() {
            override fun onComplete() {
            }

            override fun onNext(t: String) {
            }

            override fun onError(e: Throwable) {
            }

        }
        companion object {
            /**
             * A "cancel" status only removes events. A "rebook" status removes events under the
             * old orderId and adds one under rebookOrderInfo.newOrderId. Any other status replaces
             * the event under the same orderId. The last two cases need both pickup and drop-off
             * info; without them nothing changes and an empty-data message is returned.
             */
            private fun processOrderInfo(repository: OrderCalendarRepository, orderInfo: RebookOrder): String {
                try {
                    return with(repository) {
                        when {
                            "cancel" == orderInfo.orderStatus -> {
                                deleteOrderEvents(AppContextHolder.getContext(), orderInfo.orderId)
                                formatSyncMessage(orderInfo.orderId, orderInfo.orderStatus)
                            }
                            "rebook" == orderInfo.orderStatus -> {
                                val result = orderInfo.rebookOrderInfo
                                when {
                                    result?.pickupInfo == null || result?.dropoffInfo == null -> formatEmptyDataMessage(orderInfo.orderId, orderInfo.orderStatus)
                                    else -> {
                                        deleteOrderEvents(AppContextHolder.getContext(), orderInfo.orderId)
                                        // The Boolean from addEventForOrder is not checked, so the
                                        // sync message reads the same whether or not the event was
                                        // added.
                                        addEventForOrder(AppContextHolder.getContext(), result.newOrderId, result)
                                        formatSyncMessage(orderInfo.orderId, orderInfo.orderStatus)
                                    }
                                }
                            }
                            else -> {
                                val result = orderInfo.rebookOrderInfo
                                when {
                                    result?.pickupInfo == null || result?.dropoffInfo == null -> formatEmptyDataMessage(orderInfo.orderId, orderInfo.orderStatus)
                                    else -> {
                                        deleteOrderEvents(AppContextHolder.getContext(), orderInfo.orderId)
                                        addEventForOrder(AppContextHolder.getContext(), orderInfo.orderId, result)
                                        formatSyncMessage(orderInfo.orderId, orderInfo.orderStatus)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Any throwable for one order is caught and turned into a message with "
                    // error" appended to the status, so the stream goes on to the remaining
                    // orders.
                    return repository.formatSyncMessage(orderInfo.orderId, orderInfo.orderStatus + " error")
                }
            }
        }
    }

    private fun formatSyncMessage(orderId: String?, orderStatus: String?): String {
        // For example, orderId "A1" with status "cancel" gives "syncOrderToCalendars cancel
        // orderId : A1".
        return String.format("syncOrderToCalendars %s orderId : %s", orderStatus, orderId)
    }

    private fun formatEmptyDataMessage(orderId: String?, orderStatus: String?): String {
        // The same layout as formatSyncMessage with "empty data" inserted, used when rebook info
        // lacks pickup or drop-off details.
        return String.format("syncOrderToCalendars %s empty data orderId : %s", orderStatus, orderId)
    }
}
