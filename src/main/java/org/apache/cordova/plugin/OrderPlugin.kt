/*
 * Connects three web actions to OrderInfoViewModel: saving an order to the calendar, removing it,
 * and checking whether it is there. Save and remove first request calendar read and write
 * permission, while check only tests read permission and never prompts. Results come back
 * asynchronously through the view model's LiveData observer. It maps each OrderResult type to an
 * action name and replies with success(action, ...), not through the callbackContext of execute. A
 * missing argument object and denied permissions are answered at once on callbackContext.
 */
package org.apache.cordova.plugin

import android.Manifest
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import order.OrderResult
import com.app.common.util.ToastUtil
import com.draravan.m.feature.browser.BrowserActivity
import com.draravan.m.feature.order.OrderInfoViewModel
import com.draravan.m.lib.R
import com.calneno.common.framework.livevw.ActionOnceObserver
import com.calneno.common.framework.livevw.LiveEvent
import com.calneno.common.tool.permission.PermissionRequest
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.plugin.base.BasePlugin
import org.apache.cordova.plugin.base.PluginResponse
import loading.LoadingCallback

class OrderPlugin : BasePlugin() {

    /**
     * Cached after the first getViewModel call, so the LiveData observer is registered only once
     * and later calls do not add duplicate observers.
     */
    private var orderInfoViewModel: OrderInfoViewModel? = null

    private fun getViewModel(activity: FragmentActivity): OrderInfoViewModel {
        var viewModel = orderInfoViewModel
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(activity).get(OrderInfoViewModel::class.java)
            // The observer is tied to the activity's lifecycle. A result type other than 1, 2 or 3
            // leaves action empty and sends no reply.
            viewModel.liveData.observe(activity, object : ActionOnceObserver<OrderResult>() {
                override fun onChangeOnce(event: LiveEvent<OrderResult>?) {
                    event?.value?.let {
                        var action = ""
                        // result type: 1 = remove, 2 = save, 3 = query
                        when(it.type) {
                            2 -> {
                                // A save shows the success toast only when code is 5; any other
                                // code shows the failure toast.
                                ToastUtil.show(activity.getString(if (it.code == 5) R.string.calender_save_success else R.string.calender_save_fail))
                                action = "saveOrderToCalendar"
                            }
                            1 -> {
                                // showToast is a field rather than per-request state, so this
                                // reflects the most recent removeOrderFromCalendar call.
                                if (showToast) {
                                    ToastUtil.show(activity.getString(if (it.code == 1) R.string.calender_delete_success else R.string.calender_delete_fail))
                                }
                                action = "removeOrderFromCalendar"
                            }
                            3 -> {
                                action = "checkOrderInCalendar"
                            }
                        }
                        if (action.isNotEmpty()) {
                            success(action, PluginResponse.success(it).toString())
                        }
                    }
                }
            })
            orderInfoViewModel = viewModel
        }

        // Reassigned on every getViewModel call, so loading feedback targets the activity passed
        // most recently. The loading layout is toggled only when that activity is a
        // BrowserActivity, and always on the UI thread.
        viewModel.setProgressDialog(object : LoadingCallback {
            override fun showLoading(msg: String?) {
                if (activity is BrowserActivity) {
                    runOnUiThread{
                        val view: View? = findViewById(R.id.loadingLayout)
                        view?.visibility = View.VISIBLE
                    }
                }
            }

            override fun hideLoading() {
                if (activity is BrowserActivity) {
                    runOnUiThread{
                        val view: View? = findViewById(R.id.loadingLayout)
                        view?.visibility = View.GONE
                    }
                }
            }

        })
        return viewModel
    }

    /**
     * Written by the remove action and read later by the observer when the remove result arrives.
     */
    var showToast = false

    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        val params = args.optJSONObject(0)
        // Returning true marks the action as handled even though only an error response is sent.
        if (params == null) {
            callbackContext.success(PluginResponse.error().toString())
            return true
        }
        // Under org.json, a missing orderId becomes an empty string and is still passed on.
        val orderId = params.optString("orderId")

        // Requires the Cordova host activity to be a FragmentActivity; the cast throws otherwise.
        val activity = cordova.activity as FragmentActivity

        when (action) {
            "saveOrderToCalendar" -> {
                // When permission is granted, fetchAndStore runs and its result arrives later via
                // the observer as type 2. A denial is answered immediately instead.
                PermissionRequest.with(activity)
                    .requestPermissionsVarargs(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                    .setGrantedCallback { getViewModel(activity).fetchAndStore(activity, orderId) }
                    .setDeniedCallback { permissions, permanentlyDenied ->
                        callbackContext.success(PluginResponse.success(OrderResult(2, 1)).toString())
                    }
                    .start()
            }
            "removeOrderFromCalendar" -> {
                // Only the value 1 enables the toast. Under org.json, a missing key reads as 0, so
                // the toast is off.
                showToast = params.optInt("showToast") == 1
                PermissionRequest.with(activity)
                    .requestPermissionsVarargs(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                    .setGrantedCallback { getViewModel(activity).fetchOrderInfo(orderId) }
                    .setDeniedCallback { permissions, permanentlyDenied ->
                        callbackContext.success(PluginResponse.success(OrderResult(1, 1)).toString())
                    }
                    .start()
            }
            "checkOrderInCalendar" -> {
                if (PermissionRequest.hasPermissionsVarargs(cordova.activity, Manifest.permission.READ_CALENDAR)) {
                    // Run on the UI thread because getViewModel may register the LiveData
                    // observer, and LiveData.observe must be called on the main thread.
                    runOnUiThread { getViewModel(activity).queryOrder(orderId) }
                } else {
                    callbackContext.success(PluginResponse.success(OrderResult(3, 0)).toString())
                }
            }

        }
        // Every action returns true, including names not listed above, which receive no reply.
        return true
    }

}
