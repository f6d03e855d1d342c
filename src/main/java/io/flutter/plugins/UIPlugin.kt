/*
 * Lets the caller drive parts of the host UI: a toast, a loading overlay, a network error page,
 * the top bar and a back press. Views are resolved through findViewById against whatever
 * hostContext is: an Activity, a Fragment's view or a View. The loading view and error page are
 * kept in fields after they are first found. When a needed view is not in the host layout, the
 * request is answered with error code 401. The top bar is shown together with the error page and
 * hidden when loading stops or the error page is hidden.
 */
package io.flutter.plugins

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.fragment.app.Fragment
import com.draravan.m.lib.R
import com.draravan.m.network.NetErrorPage
import com.app.common.util.NetworkUtil
import com.app.common.util.ToastUtil
import org.json.JSONObject

class UIPlugin : HostedPlugin() {
    /**
     * Kept after the first successful lookup; a lookup that finds nothing leaves it null, so the
     * next call searches again.
     */
    private var loadingView: View? = null
    /**
     * Kept because a ViewStub is replaced in the layout once inflated and cannot be looked up and
     * inflated again.
     */
    private var errorPage: NetErrorPage? = null
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        when (method) {
            "showToast" -> {
                // optString with a null fallback gives null for an absent key, so a null payload
                // or empty text shows nothing; no result is sent either way.
                val toast = obj?.optString("toast", null)
                if (!TextUtils.isEmpty(toast)) {
                    ToastUtil.showToast(toast)
                }

                return true
            }

            "showNetworkFail" -> {
                showNetworkError(true, callbackContext)
                return true
            }

            "startLoad" -> {
                toggleLoading(true, callbackContext)
                return true
            }

            "stopLoad" -> {
                toggleLoading(false, callbackContext)
                return true
            }

            "pop" -> {
                // pop sends no result; what closes is left to the host activity's back handling.
                val activity = host.getActivityProvider().getActivity()
                activity.onBackPressed()
                return true
            }
        }

        return super.handleMethod(method, obj, callbackContext)
    }

    /**
     * handleMethod only calls this with show true, and false comes from the retry listener. A hide
     * request made before the page exists succeeds immediately without inflating anything.
     */
    private fun showNetworkError(show: Boolean, callbackContext: CallbackContext) {
        if (errorPage == null) {
            if (!show) {
                callbackContext.sendJsonResult(buildSuccess())
                return
            }

            val viewStub = this.findViewById<ViewStub>(R.id.netErrorLayout)
            errorPage = viewStub?.inflate() as NetErrorPage?
            // retry: hide the error page once the network is back
            errorPage?.setOnErrorPageListener { view ->
                if (NetworkUtil.isNetworkAvailable()) {
                    showNetworkError(false, callbackContext)
                } else {
                    ToastUtil.showToast(R.string.network_error)
                }
            }
        }
        val errorView: View? = errorPage
        if (errorView != null) {
            if (show) {
                errorView.visibility = View.VISIBLE
                // Showing the error page also hides the loading overlay, with no callback, so this
                // call still sends only its own result.
                toggleLoading(false, null)
                setTopBarVisible(true)
            } else {
                errorView.visibility = View.GONE
                setTopBarVisible(false)
                callbackContext.sendJsonResult(buildSuccess())
            }
        } else {
            callbackContext.sendJsonResult(buildError("401", "尚未支持"))
        }
    }

    /**
     * The view's tag records the last command, "startLoad" or "stopLoad", and stopping also hides
     * the top bar.
     */
    private fun toggleLoading(loading: Boolean, callbackContext: CallbackContext?) {
        if (loadingView == null) {
            loadingView = this.findViewById(R.id.loadingLayout)
        }
        val view = loadingView
        if (view != null) {
            if (loading) {
                view.visibility = View.VISIBLE
                view.tag = "startLoad"
                callbackContext?.sendJsonResult(buildSuccess())
            } else {
                view.visibility = View.GONE
                view.tag = "stopLoad"
                setTopBarVisible(false)
                callbackContext?.sendJsonResult(buildSuccess())
            }
        } else {
            callbackContext?.sendJsonResult(buildError("401", "尚未支持"))
        }
    }

    private fun setTopBarVisible(visible: Boolean) {
        val topbarView = this.findViewById<View>(R.id.topbarLayout)
        if (topbarView != null) {
            topbarView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Resolves ids by the type of hostContext. A Fragment with no view yet, or any other kind of
     * context, gives null, which callers treat as the view being unsupported.
     */
    override fun <T : View> findViewById(id: Int): T? {
        val hostContext = this.hostContext
        if (hostContext is Activity) {
            return hostContext.findViewById(id)
        } else if (hostContext is Fragment) {
            val view = hostContext.view
            if (view != null) {
                return view.findViewById(id)
            }
        } else if (hostContext is View) {
            return hostContext.findViewById(id)
        }

        return null
    }
}
