/*
 * Queues popup payloads for one activity and shows them in a single PopupFlutterFragment placed in
 * the popupFlutterLayout view, which may start as a ViewStub. show queues data and posts
 * showFragment to the UI thread, which replaces any earlier fragment and schedules the layout to
 * become visible. flushPending sends each unconfirmed payload to the fragment's Dart side and
 * marks it isShowing on success. dismissCurrent drops the head of the queue and, once the queue is
 * empty, hides the layout and removes the fragment.
 */
package com.app.flutter.plugin.box

import android.view.View
import android.view.ViewStub
import androidx.fragment.app.FragmentActivity
import com.draravan.m.lib.R
import org.json.JSONObject

class PopupFlutterHandler {
    private val queue: MutableList<JSONObject> = mutableListOf<JSONObject>()
    private var layoutView: View? = null
    private var pendingShow: Boolean = false
    private var loading: Boolean = false
    private var activity: FragmentActivity? = null
    private var fragment: PopupFlutterFragment? = null

    private fun findLayoutView(): View? {
        if (this.layoutView == null) {
            val view = this.activity?.findViewById<View>(R.id.popupFlutterLayout)
            // A ViewStub is inflated once and the inflated view is cached; with no activity
            // nothing is cached and the lookup runs again next time.
            this.layoutView = if (view is ViewStub) view.inflate() else view
        }
        return this.layoutView
    }

    // Low bit: the queue has an entry; 2: an activity is attached and the queue is empty;
    // 4: the visible popup layout is being hidden.
    fun dismissCurrent(): Int {
        // Example: one queued item, an attached activity and a visible layout leave removed true
        // and an empty queue, so hiding is posted and 5 is returned; with two items the queue
        // stays non-empty and 1 is returned.
        val removed = this.queue.removeFirstOrNull() != null
        this.loading = false
        this.activity?.takeIf { this.queue.isEmpty() }?.let { activity ->
            val layout = this.layoutView
            if (layout != null && layout.visibility == View.VISIBLE) {
                activity.runOnUiThread {
                    hideAndRemoveFragment(layout, this, activity)
                }

                return if (removed) 5 else 4
            }
            if (removed) return 3
            return 2
        }
        return if (removed) 1 else 0
    }

    fun isShowing(): Boolean {
        return this.queue.isNotEmpty() && this.layoutView?.visibility == View.VISIBLE
    }

    fun show(activity: FragmentActivity, data: JSONObject?, callback: PopupCallback): Boolean {
        if (data == null) return false
        // A different activity discards the cached layout and the queue, since both belong to the
        // previous activity.
        if (this.activity !== activity) {
            this.activity = activity
            this.layoutView = null
            this.pendingShow = true;
            this.queue.clear()
        }
        if (this.queue.isNotEmpty() && this.queue.contains(data)) {
            // Queued data is shown again only while an earlier show is still pending, for example
            // one that found no layout view yet.
            if (!this.pendingShow) return false;
        } else {
            this.pendingShow = true;
            this.queue.add(data)
        }
        activity.runOnUiThread {
            showFragment(this, activity, callback)
        }
        return true
    }

    fun flushPending(fragment: PopupFlutterFragment) {
        this.queue.forEach { item ->
            if (!item.optBoolean(IS_SHOWING_KEY)) {
                fragment.initialize(item) { handleReply(this, item, it) }
            }
        }
    }

    private fun hideAndRemoveFragment(
        view: View,
        handler: PopupFlutterHandler,
        activity: FragmentActivity,
    ) {
        view.visibility = View.GONE
        if (handler.fragment != null) {
            val fm = activity.supportFragmentManager
            fm.beginTransaction()
                .remove(handler.fragment!!)
                .commitAllowingStateLoss();
        }
    }

    private fun showFragment(
        handler: PopupFlutterHandler,
        activity: FragmentActivity,
        callback: PopupCallback,
    ) {
        // Without a layout view nothing is shown and pendingShow stays true, so showing the same
        // data again retries.
        val view = handler.findLayoutView() ?: return;
        handler.pendingShow = false
        handler.updateShowingState(true, null)
        val tag = PopupFlutterFragment::class.java.simpleName
        val fm = activity.supportFragmentManager
        // Any earlier popup fragment under this tag is removed before the new one is added.
        val currentFragment = fm.findFragmentByTag(tag)
        if (currentFragment is PopupFlutterFragment) {
            fm.beginTransaction().remove(currentFragment)
                .commitAllowingStateLoss()
        }
        handler.fragment = PopupFlutterFragment.create(callback);
        fm.beginTransaction()
            .add(view.id, handler.fragment!!, tag)
            .commitAllowingStateLoss()
    }

    private fun updateShowingState(showing: Boolean, data: JSONObject?) {
        data?.put(IS_SHOWING_KEY, true)
        if (showing) {
            this.loading = true
            this.activity?.runOnUiThread {
                makeLayoutVisible(this)
            }
        }
    }

    private fun makeLayoutVisible(handler: PopupFlutterHandler) {
        val layout = handler.findLayoutView() ?: return;
        if (layout.visibility != View.VISIBLE) {
            layout.visibility = View.VISIBLE
        }
        handler.loading = false;
    }

    private fun handleReply(handler: PopupFlutterHandler, target: JSONObject, success: Boolean) {
        if (success) handler.updateShowingState(true, target)
    }


    companion object {
        private const val IS_SHOWING_KEY = "isShowing"
    }
}
