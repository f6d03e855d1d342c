/*
 * Hosts a Flutter view in a transparent, texture-rendered fragment wrapped in an inflated
 * container layout, and reports its lifecycle to a PopupCallback. create builds the fragment with
 * the callback's route as initialRoute and stores the callback. The callback then supplies the
 * engine, hears when the first frame is drawn, and receives visibility changes together with the
 * route parsed as JSON. initialize sends data to Dart through the engine's BoxChannelPlugin and
 * reduces the reply to a boolean.
 */
package com.app.flutter.plugin.box

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draravan.m.lib.R
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterTextureView
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class PopupFlutterFragment : FlutterFragment() {
    /**
     * Set only by create, so every lifecycle method here that reads it needs the fragment to have
     * been built there.
     */
    protected lateinit var callback: PopupCallback
    protected lateinit var properties: JSONObject
    protected var isCreated: Boolean = false
    protected var activityCreated: Boolean = false
    /**
     * Starts true, is cleared in onPause and set again in onResume; onHiddenChanged forwards it as
     * the visibility value.
     */
    protected var resumed: Boolean = true
    protected var isFirstResumed: Boolean = true
    protected var hiddenChanged: Boolean = false

    open fun getLayoutId(): Int {
        return R.layout.flutter_container_box
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.activityCreated = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.isCreated = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The Flutter view goes in at index 0, below any children of the container layout, and
        // fills it; being clickable, it takes touches so they do not reach views behind the popup.
        if (view != null) {
            view.isClickable = true
            val layoutView = inflater.inflate(getLayoutId(), container, false) as ViewGroup
            layoutView.addView(view, 0, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            return layoutView
        }
        return null
    }

    override fun onDestroyView() {
        try {
            super.onDestroyView()
        } catch (_: Exception) {
        }
    }

    override fun onFlutterTextureViewCreated(flutterTextureView: FlutterTextureView) {
        super.onFlutterTextureViewCreated(flutterTextureView)
        // A non-opaque texture, together with the transparent mode set in create, lets content
        // behind the fragment show through the transparent areas of the Flutter UI.
        flutterTextureView.isOpaque = false
    }


    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        this.callback.onFragmentReady(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hiddenChanged = true
        this.callback.notifyVisibility(this.resumed, hidden, properties)
    }

    open fun onPageResume(isFirst: Boolean) {
        // The first resume is not reported, so only later resumes, such as a return after onStop,
        // produce a visible event.
        if (!isFirst) {
            this.onVisibilityChanged(true)
        }
    }

    override fun onPause() {
        this.resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.resumed = true
        this.onPageResume(this.isFirstResumed);
        if (this.isFirstResumed) {
            this.isFirstResumed = false
        }
    }

    override fun onStop() {
        super.onStop()
        this.onVisibilityChanged(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or unparsable initial route yields an empty object instead of an exception.
        this.properties = try {
            JSONObject(this.initialRoute!!)
        } catch (_: Exception) {
            JSONObject()
        }
    }

    open fun onVisibilityChanged(isVisible: Boolean) {
        // While the fragment is hidden, resume and stop are not reported; hide and show reach the
        // callback through onHiddenChanged instead.
        if (!this.isHidden) {
            this.callback.notifyVisibility(isVisible, null, properties)
        }
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        val args: FlutterShellArgs = flutterShellArgs
        // If the callback returns no engine, the superclass provides one.
        return this.callback.createEngine(context, args) ?: super.provideFlutterEngine(context)
    }

    fun initialize(data: JSONObject, callback: (success: Boolean) -> Unit) {
        // Without an engine or without the plugin on it, nothing is sent and the reply is false at
        // once.
        val plugin = this.flutterEngine?.plugins?.get(BoxChannelPlugin::class.java);
        if (plugin is BoxChannelPlugin) {
            plugin.channel.invokeMethod("init", data.toString(), PluginResultCallback(callback))
        } else {
            callback(false)
        }
    }

    companion object {
        const val BOX_ENGINE_ROUTE: String = "/flutterBoxEngine"

        @JvmStatic
        fun create(callback: PopupCallback): PopupFlutterFragment {
            return (NewEngineFragmentBuilder(PopupFlutterFragment::class.java).renderMode(
                RenderMode.texture).transparencyMode(TransparencyMode.transparent)
                .shouldAutomaticallyHandleOnBackPressed(true)
                .initialRoute(callback.buildInitialRoute(BOX_ENGINE_ROUTE).toString())
                .build() as PopupFlutterFragment).also { it.callback = callback }
        }
    }

    class PluginResultCallback(private val callback: ((Boolean) -> Unit)) : MethodChannel.Result {
        override fun success(value: Any?) {
            this.callback(true)
        }

        override fun error(errorCode: String, message: String?, details: Any?) {
            this.callback(false)
        }

        override fun notImplemented() {
            this.callback(false)
        }
    }

}
