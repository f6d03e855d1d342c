package com.app.flutter.plugin.box

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import org.json.JSONObject

/**
 * The owner of the box popups (BoxManager): it gives PopupFlutterFragment its engine and initial
 * route, and hears when the popup is ready or changes visibility.
 */
interface PopupCallback {
    /**
     * The popup drew its first frame; queued payloads can be sent to Dart now.
     */
    fun onFragmentReady(fragment: PopupFlutterFragment)

    /**
     * hidden is null for resume/stop changes and set for hidden changes of the fragment.
     */
    fun notifyVisibility(visible: Boolean, hidden: Boolean?, properties: JSONObject)

    /**
     * null lets FlutterFragment create a plain engine.
     */
    fun createEngine(context: Context, args: FlutterShellArgs): FlutterEngine?

    /**
     * The initial route is the toString() of the returned value, read back as JSON by the fragment.
     */
    fun buildInitialRoute(route: String): Any
}
