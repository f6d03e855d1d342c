/*
 * Turns popup requests from the caller into native dialogs. One kind is a URL-routed popup: either
 * an action dialog built from JSON or a box launched through BoxManager. The other is a two-button
 * message dialog whose pressed button index is reported back. handleMethod rejects a null payload
 * up front, so the private helpers only ever see a non-null object, and unrecognised methods fall
 * through to the base class. Both helpers catch any exception, including the `!!` and cast
 * failures on missing JSON keys, and answer with an error result. The action dialog's items carry
 * their JSON entry in `extra`, which onMenuItemClick reads later to open a link.
 */
package io.flutter.plugins

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.draravan.m.lib.R
import com.draravan.mobile.util.AppLinkRouter
import com.draravan.m.view.dialog.ActionDialog
import com.draravan.m.view.dialog.MessageDialog2
import com.app.common.util.AppContextHolder
import io.flutter.BoxManager
import org.json.JSONArray
import org.json.JSONObject

class PopupPlugin : HostedPlugin() {
    /**
     * Returns true for every method it recognises, even when only an error was sent;
     * dissmissPopupWindow sends no result at all and only ends box mode.
     */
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
            "popupWindow" -> {
                openPopupWindow(obj, callbackContext)
                return true
            }
            "dissmissPopupWindow" -> {
                BoxManager.getInstance().dismissBoxMode()
                return true
            }
            "popupOptions" -> {
                showPopupOptions(obj, callbackContext)
                return true
            }
        }

        return super.handleMethod(method, obj, callbackContext)
    }

    /**
     * Picks the popup by the path part of `url` alone, so scheme, host and query are ignored. For
     * example, a url whose path is /alert/sidebar launches a box with the whole params object,
     * while an unknown path sends an error result. The evoucher branch sends nothing on success;
     * its only effect after showing is the links opened by item clicks.
     */
    private fun openPopupWindow(paramsObj: JSONObject?, callbackContext: CallbackContext) {
        try {
            val uri = Uri.parse(paramsObj!!.optString("url"))
            val path = uri.path
            when (path) {
                "/alert/evoucher" -> {
                    val activity: Activity = host.getActivityProvider().getActivity()
                    val args: JSONObject? = paramsObj.optJSONObject("args")
                    // A missing args or e_voucher_modal makes the `!!` or the cast of null throw,
                    // which the catch below turns into an error result.
                    val eVoucherModal = args!!.optJSONObject("e_voucher_modal") as JSONObject
                    val actionDialog = ActionDialog(activity, false)
                    actionDialog.setCancelable(false)
                    val titleItem = ActionDialog.MenuItem(
                        eVoucherModal.optString("title"),
                        ContextCompat.getColor(AppContextHolder.getContext(), R.color.textColor_28),
                        18f, false
                    )
                    // The created view is restyled with a font loaded from the app assets; a
                    // missing font asset throws and ends in the error result.
                    val titleView = titleItem.createView(activity) as TextView
                    titleView.typeface = Typeface.createFromAsset(activity.assets, "fonts/CircularStd-Medium.otf")
                    actionDialog.setTitleItem(titleItem)
                    val menus: MutableList<ActionDialog.MenuItem> = ArrayList()
                    // version_list must be present, because a missing array makes this cast throw.
                    val versions = eVoucherModal.optJSONArray("version_list") as JSONArray
                    val length = versions.length()
                    for (i in 0 until length) {
                        // Items are added in array order, so menu position i matches
                        // version_list[i]. A non-object entry gives null here, and the optString
                        // call on it throws into the error result.
                        val entry = versions.optJSONObject(i)
                        val item = ActionDialog.MenuItem(entry.optString("text"), ContextCompat.getColor(AppContextHolder.getContext(), R.color.colorAccent), 16f, true)
                        val itemView = item.createView(activity) as TextView
                        itemView.typeface = Typeface.createFromAsset(activity.assets, "fonts/CircularStd-Book.otf")
                        item.setDismissOnClick(false)
                        item.extra = entry
                        menus.add(item)
                    }
                    val closeItem = ActionDialog.MenuItem(eVoucherModal.optString("close_btn"), ContextCompat.getColor(AppContextHolder.getContext(), R.color.textColor_28), 18f, true)
                    val closeView = closeItem.createView(activity) as TextView
                    closeView.typeface = Typeface.createFromAsset(activity.assets, "fonts/CircularStd-Book.otf")
                    closeItem.setDismissOnClick(false)
                    // The close item must stay last, because onMenuItemClick identifies it only by
                    // its position.
                    menus.add(closeItem)
                    actionDialog.setMenuItems(menus)
                    actionDialog.setOnMenuItemClickListener { messageDialog, position ->
                        onMenuItemClick(activity, messageDialog, position)
                    }
                    actionDialog.show()
                }
                "/alert/ageSelection", "/alert/sidebar" -> BoxManager.getInstance().launchBox(host.getActivityProvider().getActivity() as FragmentActivity, paramsObj)
                else -> callbackContext.sendJsonResult(buildError())
            }
        } catch (e: Exception) {
            callbackContext.sendJsonResult(buildError())
        }
    }

    /**
     * Opens the url stored in the clicked item's extra through AppLinkRouter; an item whose extra
     * is not a JSONObject does nothing.
     */
    private fun onMenuItemClick(activity: Activity?, dialog: ActionDialog, position: Int) {
        // the last item is the close button and opens nothing
        if (position < dialog.menuItems.size - 1) {
            // With three versions, menuItems has size 4, so positions 0 to 2 pass the check and
            // position 3, the close item, does not.
            val item: ActionDialog.MenuItem = dialog.menuItems[position]
            val extra = item.extra
            if (extra is JSONObject) {
                val url = extra.optString("url")
                AppLinkRouter.openLink(activity, url)
            }
        }
    }

    /**
     * Builds a message dialog with up to two buttons from the title, content and options fields,
     * and reports the pressed button as selectedIndex 0 or 1 in a success result. Any failure
     * before show, including the require below or an unparsable color, is caught and sent as an
     * error result.
     */
    private fun showPopupOptions(paramsObj: JSONObject?, callbackContext: CallbackContext) {
        try {
            val title = paramsObj!!.optString("title")
            val content = paramsObj.optString("content")
            val array = paramsObj.optJSONArray("options")
            // optJSONObject returns null for an absent or non-object entry. With fewer than two
            // options, that button gets no text, so it is hidden, and a missing color keeps the
            // default (0).
            val firstOption = if (array != null) array.optJSONObject(0) else null
            val secondOption = if (array != null) array.optJSONObject(1) else null
            // With no button text at all the dialog could not be closed, so that is an error.
            require(!firstOption?.optString("string").isNullOrEmpty() || !secondOption?.optString("string").isNullOrEmpty())
            val dialog = MessageDialog2(host.getActivityProvider().getActivity())
            dialog.setTitleStyle(title, 17, null, false)
            dialog.setTitleSize(title, 17, 18f, 0, 1)
            dialog.setMessage(content)
            // Color.parseColor throws IllegalArgumentException on an unrecognised string such as
            // "red1", and the catch sends an error result instead of showing the dialog.
            dialog.setFirstButton(firstOption?.optString("string"), 0f, firstOption?.optString("color").let { if (it.isNullOrEmpty()) 0 else Color.parseColor(it) }) {
                // The dialog is dismissed before replying. selectedIndex is the button's fixed
                // slot, so options past the second are never shown or reported.
                dialog.dismiss()
                val resObj = JSONObject()
                resObj.put("selectedIndex", 0)
                callbackContext.sendJsonResult(buildSuccess(resObj))
            }
            dialog.setSecondButton(secondOption?.optString("string"), 0f, secondOption?.optString("color").let { if (it.isNullOrEmpty()) 0 else Color.parseColor(it) }) {
                dialog.dismiss()
                val resObj = JSONObject()
                resObj.put("selectedIndex", 1)
                callbackContext.sendJsonResult(buildSuccess(resObj))
            }
            // Neither back nor an outside tap closes the dialog, so the callback is answered only
            // by a button press; this is why the require above insists on at least one button
            // text.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            callbackContext.sendJsonResult(buildError())
        }
    }
}
