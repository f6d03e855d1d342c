/*
 * Hosts a Cordova-based web view inside a fragment and also acts as a Flutter plugin, so Dart can
 * use a method channel to reload, navigate and scroll the page and to query its scroll offset. The
 * URL is read from the arguments bundle in onCreate. onViewCreated then inflates and wires the
 * controller and starts loading. Page height is pushed back to Dart as onReceivedScrollHeight on
 * height changes, when a page finishes and on ready-state changes. The channel exists only after
 * onAttachedToEngine, so earlier events are dropped by the null-safe calls.
 */
package io.flutter.web

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.draravan.feature.share.ScreenShotEvent
import com.draravan.m.lib.R
import com.draravan.mobile.util.AppEnvUtils
import com.draravan.mobile.util.AppLinkRouter
import com.app.common.util.NumberUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.apache.cordova.LOG
import org.apache.cordova.browser.client.H5Status
import org.apache.cordova.browser.ui.BaseAppWebFragment
import org.apache.cordova.browser.ui.BrowserInfo
import org.apache.cordova.browser.ui.XSystemWebView
import org.json.JSONObject

class FlutterWebFragment :
    BaseAppWebFragment<FlutterWebViewController?>(),
    XSystemWebView.OnScrollChangeListener,
    XSystemWebView.HeightChangeListener,
    FlutterPlugin,
    MethodCallHandler {
    /**
     * Set in onAttachedToEngine. While it is null, every invokeMethod in this class is skipped.
     */
    private var channel: MethodChannel? = null

    /**
     * Copies param_url into mUrl and builds mBrowserInfo from it. Returns false when there is no
     * arguments bundle or when reading it throws.
     */
    private fun loadUrlFromArguments(): Boolean {
        try {
            val arguments = arguments
            if (arguments != null) {
                mUrl = arguments.getString("param_url")
                mBrowserInfo = BrowserInfo(mUrl)
                return true
            }
        } catch (exception: java.lang.Exception) {
            AppEnvUtils.logException(exception)
        }
        return false
    }

    /**
     * Inflates the controller into flutterWebLayout, registers this fragment for web client
     * callbacks and initialises it. It then sets the URL and attaches the scroll and height
     * listeners. If there is no controller, all of this is skipped.
     */
    private fun setupWebView(savedInstanceState: Bundle?) {
        val cordovaController: FlutterWebViewController? = mCordovaController
        if (cordovaController == null) {
            return
        }
        val layout = findViewById<ViewGroup>(R.id.flutterWebLayout)
        cordovaController.inflateView(layout, savedInstanceState)
        cordovaController.setWebClientCallback(this)
        cordovaController.init()
        setUrl(mUrl)
        cordovaController.getWebView().setOnScrollChangeListener(this)
        cordovaController.getWebView().setHeightChangeListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_flutter
    }

    override fun load(tryRecoverFromError: Boolean) {
        mWebViewLoader.loadNow()
    }

    override fun createCordovaController(): FlutterWebViewController {
        return FlutterWebViewController(mActivity)
    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        val channel = MethodChannel(
            binding.binaryMessenger,
            "com.draravan.platform.webview"
        )
        channel.setMethodCallHandler(this)
        this.channel = channel;
    }

    override fun onClick(v: View) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        loadUrlFromArguments()
        super.onCreate(savedInstanceState)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }

    override fun onHeightChanged(h: Int) {
        channel?.invokeMethod("onReceivedScrollHeight", h)

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "reload" -> {

                // An empty or absent url reloads the current page; otherwise that url is loaded in
                // its place.
                val url = call.argument<String>("url").orEmpty()
                if (url.isNotEmpty()) {
                    cordovaController?.getWebView()?.loadUrl(url)
                } else {
                    cordovaController?.reload()
                }

                // Every handled method replies with a JSON string, here an empty object.
                result.success("{}")
            }
            "scrollTo" -> {

                // Missing coordinates default to 0, so a call with neither of them scrolls to the
                // top-left.
                val x = call.argument<Int>("x") ?: 0
                val y = call.argument<Int>("y") ?: 0

                cordovaController?.getWebView()?.scrollTo(x, y);

                result.success("{}")
            }
            "loadNewUrl" -> {

                // An empty newUrl is ignored, but the call still reports success.
                val url = call.argument<String>("newUrl").orEmpty()
                if (url.isNotEmpty()) {
                    cordovaController?.getWebView()?.loadUrl(url)
                }

                result.success("{}")
            }
            "resetScrollViewContentOffset" -> {
                cordovaController?.getWebView()?.scrollTo(0, 0);
                result.success("{}")
            }
            "getScrollViewContentOffset" -> {
                // Replies with the current scroll position, or "{}" when there is no web view. For
                // example, a page scrolled 120 px down gives {"x":0,"y":120}.
                val wv = cordovaController?.getWebView()
                var ret = JSONObject()
                if (wv != null) {
                    ret = JSONObject()
                        .put("x", wv.scrollX)
                        .put("y", wv.scrollY)
                }
                result.success(ret.toString())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onNewPage(webView: WebView, nextPage: String) {
        // Hands the next page to the app's link router.
        AppLinkRouter.openLink(activity, nextPage)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)
        // Clearing history after each finished load leaves no earlier entries for the web view to
        // go back to.
        webView.clearHistory()

        LOG.d(
            "flutter", "eeee --> onPageFinished: webView.contentHeight="
                    + webView.contentHeight
        )

        try {
            // Failures while sending are swallowed, so page handling continues.
            channel?.invokeMethod("onReceivedScrollHeight", webView.contentHeight)
        } catch (e: Exception) {
        }

    }

    override fun onReadyStateChanged(webView: WebView, url: String, state: H5Status) {
        super.onReadyStateChanged(webView, url, state)

        // Reports only for states whose code is above LOADING's, so the loading state itself is
        // skipped.
        if (state.code > H5Status.LOADING.code) {
            // Posted to the UI thread because WebView's contentHeight and evaluateJavascript must
            // be used there.
            activity?.runOnUiThread {
                LOG.d(
                    "flutter", "eeee --> onReadyStateChanged: document.readyState="
                            + state + ", webView.contentHeight="
                            + webView.contentHeight
                )
                try {
                    channel?.invokeMethod("onReceivedScrollHeight", webView.contentHeight)

                    // Asks the page for document.body.scrollHeight, which can exceed
                    // contentHeight. The result arrives asynchronously as a string.
                    webView.evaluateJavascript(
                        "document.body.scrollHeight"
                    ) { value: String ->
                        LOG.d("flutter", "eeee --> evaluateJavascript: document.body.scrollHeight=" + value)

                        // A second report is sent only when the DOM height is larger. For example,
                        // with contentHeight 800, a returned "1200" sends 1200, while "600" sends
                        // nothing.
                        val h = NumberUtils.parseFloat(value)
                        if (h > webView.contentHeight) {
                            try {
                                channel?.invokeMethod("onReceivedScrollHeight", h)
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    override fun onScreenShotEvent(event: ScreenShotEvent) {
    }

    override fun onScrollChange(
        view: XSystemWebView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView(savedInstanceState)
        load(true)
    }

    /**
     * Sets the URL now but loads 300 ms later through the view's message queue. If the fragment
     * has no view, nothing is posted.
     */
    fun loadUrlDelayed(newUrl: String) {
        setUrl(newUrl)
        getView()?.postDelayed({ load(true) }, 300)
    }

    companion object {
        /**
         * Stores url under param_url, the key that loadUrlFromArguments reads.
         */
        @JvmStatic
        fun newInstance(url: String): FlutterWebFragment {
            val fragment = FlutterWebFragment()
            val args = Bundle()
            args.putString("param_url", url)
            fragment.setArguments(args)
            return fragment
        }
    }
}
