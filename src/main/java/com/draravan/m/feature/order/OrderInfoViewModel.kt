/*
 * This view model runs order lookups and reports each outcome on liveData as an OrderResult. The
 * first number names the operation: 3 for the event check, 1 for fetch-and-delete and 2 for
 * fetch-and-store. The second number is the outcome. Both fetch methods follow one pattern. The
 * callback stores the response, starts a background repository job only when both pickup and
 * dropoff info exist, and posts the no-info code from onFinish otherwise. A dialog passed to
 * setProgressDialog reaches only fetches started after that call.
 */
package com.draravan.m.feature.order

import android.content.Context
import com.draravan.feature.order.repository.OrderCalendarRepository
import com.draravan.m.network.zapi.ZApiClient
import com.calneno.common.framework.livevw.ActionLiveData
import com.calneno.common.framework.livevw.RxLifeViewModel
import com.calneno.common.tool.net.response.ResponseCallback
import com.calneno.common.tool.rx.RxJobs
import com.app.common.util.AppContextHolder
import loading.LoadingCallback as LoadingDialog
import order.OrderResult
import app.order.RebookOrderInfo

class OrderInfoViewModel : RxLifeViewModel() {
  val liveData = ActionLiveData<OrderResult>()
  private val repository = OrderCalendarRepository()
  private var progressDialog: LoadingDialog? = null

  /**
   * On the RxJobs worker, the repository's answer is posted as the second number. Any throwable is
   * printed and reported as (3, 0).
   */
  fun queryOrder(value: String?) {
    RxJobs.create {
      try {
        val code = repository.isOrderEventActive(AppContextHolder.context, value)
        liveData.post(OrderResult(3, code))
      } catch (e: Throwable) {
        e.printStackTrace()
        liveData.post(OrderResult(3, 0))
      }
    }.subscribe()
  }

  fun fetchOrderInfo(value: String?) {
    // Outcomes are (1, 0) when there is no complete info, (1, 1) when the events were deleted, and
    // (1, 2) when the delete threw.
    val callback = object : ResponseCallback<RebookOrderInfo>(this@OrderInfoViewModel) {
      var result: RebookOrderInfo? = null

      override fun onFinish() {
        super.onFinish()
        // result stays null only when onResponse did not run. A response lacking pickup or dropoff
        // info counts as no info too, as onResponse posts nothing for it.
        if (result?.pickupInfo == null || result?.dropoffInfo == null) {
          liveData.post(OrderResult(1, 0))
        }
      }

      override fun onResponse(info: RebookOrderInfo?) {
        result = info

        if (info?.pickupInfo == null || info.dropoffInfo == null) {
          return
        }

        RxJobs.create {
          try {
            // This uses the application context from AppContextHolder rather than a caller
            // context.
            repository.deleteOrderEvents(AppContextHolder.context, value)
            liveData.post(OrderResult(1, 1))
          } catch (e: Throwable) {
            liveData.post(OrderResult(1, 2))
          }
        }.subscribe()
      }
    }
    // The dialog is read now, so changing it later does not affect this request.
    callback.setProgressDialog(progressDialog)
    ZApiClient.getInstance().getOrderInfo(value).enqueue(callback)
  }

  fun fetchAndStore(context: Context?, orderId: String?) {
    val callback = object : ResponseCallback<RebookOrderInfo>(this@OrderInfoViewModel) {
      var result: RebookOrderInfo? = null

      override fun onFinish() {
        super.onFinish()
        if (result?.pickupInfo == null || result?.dropoffInfo == null) {
          // Outcomes are (2, 3) when there is no complete info, (2, 5) when the store succeeded,
          // and (2, 4) when it threw.
          liveData.post(OrderResult(2, 3))
        }
      }

      override fun onResponse(info: RebookOrderInfo?) {
        result = info

        if (info?.pickupInfo == null || info.dropoffInfo == null) {
          return
        }

        RxJobs.create {
          try {
            // The old events are deleted before the new ones are added. If the add throws after
            // the delete succeeds, the order is left with no events and (2, 4) is posted.
            repository.deleteOrderEvents(context, orderId)
            repository.addEventForOrder(context, orderId, info)
            liveData.post(OrderResult(2, 5))
          } catch (e: Throwable) {
            e.printStackTrace()
            liveData.post(OrderResult(2, 4))
          }
        }.subscribe()
      }
    }
    callback.setProgressDialog(progressDialog)
    ZApiClient.getInstance().getOrderInfo(orderId).enqueue(callback)
  }

  fun setProgressDialog(dialog: LoadingDialog?) {
    progressDialog = dialog
  }
}
