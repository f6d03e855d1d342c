/*
 * Hosts an Android WebView inside a FrameLayout as a Flutter platform view and reports page
 * content height to Dart over a MethodChannel named by the creation params. Construction reads the
 * url and channel name, installs settings and clients, registers this object as the channel
 * handler and starts the first load. Heights come from the WebView's draw callback, from
 * page-finished events, and from JavaScript observers injected once per document that call back
 * through a JavaScript interface; all are sent as onReceivedScrollHeight. Main-frame load failures
 * overlay an error view with a retry action, and Dart can reload, scroll and read offsets.
 */
package io.flutter.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.draravan.m.common.App
import com.draravan.m.lib.R
import com.draravan.m.network.NetErrorPage
import com.draravan.mobile.util.AppLinkRouter
import com.calneno.common.tool.ThreadUtils
import com.app.common.util.NetworkUtil
import com.app.common.util.NumberUtils

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.net.URLDecoder

import org.apache.cordova.LOG
import org.apache.cordova.util.CookieUtils
import org.json.JSONObject

/**
 * 基于 PlatformView 和 MethodChannel.MethodCallHandler 接口，将原生 WebView 桥接到 Flutter
 *
 */
class NativeWebViewPlatform(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    companion object {

        /** 默认加载URL */
        private const val DEFAULT_URL = "https://m.travelhub.example"

        /** JavaScript接口名称 */
        private const val JS_INTERFACE_NAME = "QEEQNativeWebview"

        /** 进度阈值，用于注入JS */
        private const val PROGRESS_THRESHOLD = 90

        /** 日志标签 */
        private const val LOG_TAG = "FlutterNativeWebView"

    }

    /** WebView实例 */
    private val webView: ObservableWebView = ObservableWebView(context)

    /** Flutter 与原生 WebView 之间的通信通道 */
    private var channel: MethodChannel? = null

    /** 当前加载的URL */
    private var currentUrl: String = ""

    /** 错误页面当前是否显示 */
    private var errorPageShown: Boolean = false

    /** WebView 的父容器，用于动态控制 WebView 或错误页面的显隐 */
    private var container: FrameLayout = FrameLayout(context)

    /** 自定义错误视图，通常在网络加载失败时替代 WebView 显示 */
    private var errorView: LinearLayout? = null

    /**
     * 读取参数，初始化 WebView 与通信通道，并开始加载页面
     */
    init {
        // A missing or non-string url falls back to DEFAULT_URL; channelName is read the same
        // lenient way and defaults to native_webview, so the Dart side must use the matching name.
        currentUrl = params?.get("url") as? String ?: DEFAULT_URL
        // The error view is later added to this same container above the WebView, which is why
        // getView returns the container rather than the WebView.
        container.addView(webView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Settings, clients and the JavaScript interface are installed before the first loadUrl,
        // so the initial page already goes through URL routing, error handling and height
        // reporting.
        setupWebView()
        channel = MethodChannel(messenger, params?.get("channelName") as? String ?: "native_webview").apply {
            setMethodCallHandler(this@NativeWebViewPlatform)
        }
        loadUrlSafely(currentUrl)
    }

    /**
     * * 获取当前显示的 Android View，即平台视图 PlatformView。
     *
     * @return 当前平台的视图容器 [container]
     */
    override fun getView(): View {
        return container
    }

    /**
     * 取消注册并清理本次会话持有的资源（例如 MethodChannel 回调）。
     * 发生异常仅记录日志，不向上抛出以避免影响 Flutter 层释放。
     */
    override fun dispose() {
        try {
            // The height callback, JavaScript interface and channel handler are detached before
            // destroy; once channel is null, invokeChannel does nothing, so late callbacks have
            // nowhere to send heights.
            runOnUiThread {
                webView.stopLoading()
                webView.clearHistory()
                webView.clearCache(false)
                // Loading about:blank still fires the page callbacks, but onPageStarted and
                // onPageFinished return early for that URL, so it neither reports a height nor
                // touches the error view.
                webView.loadUrl("about:blank")
                webView.onContentHeightChanged = null
                webView.removeJavascriptInterface(JS_INTERFACE_NAME)
                container.removeAllViews()
                errorView = null
                channel?.setMethodCallHandler(null)
                channel = null
                webView.destroy()
                LOG.d(LOG_TAG, "FlutterNativeWebView 资源清理完成")
            }
        } catch (e: Exception) {
            logError("dispose", e)
        }
    }

    private fun logError(operation: String, exception: Exception) {
        LOG.e(LOG_TAG, "$operation 发生异常: ${exception.message}", exception)
    }

    /** 通道触发方法 */
    private fun invokeChannel(method: String, arguments: Any?) {
        // Failures are logged and swallowed and no reply from Dart is read, so every height report
        // is fire-and-forget.
        try {
            channel?.invokeMethod(method, arguments)
        } catch (e: Exception) {
            logError("invokeChannelMethod($method)", e)
        }
    }

    /**
     * 隐藏错误页面
     */
    private fun hideErrorPage() {
        // The error view is made transparent and detached but kept in errorView, so showErrorView
        // can reattach the same instance instead of inflating a new one.
        runOnUiThread {
            errorPageShown = false
            errorView?.apply {
                alpha = 0f
                container.removeView(this)
            }
        }
    }

    /**
     * 注入JavaScript代码以监听高度变化
     * 只注入一次，避免重复注入
     */
    private fun injectScripts(view: WebView) {
        // jsInitialized guards injection per page load on the Kotlin side; loadUrlSafely and
        // onPageStarted clear it, and the scripts also set window flags so running them twice in
        // one document adds nothing.
        if (!jsInitialized) {
            injectReadyStateObserver(view)
            injectHeightObserver(view)
            jsInitialized = true
            LOG.d(LOG_TAG, "JavaScript 注入完成")
        }
    }

    /**
     * 在主线程加载URL，并重置错误页与脚本注入状态
     */
    private fun loadUrlSafely(url: String) {
        try {
            runOnUiThread {
                hideErrorPage()
                // The flag is cleared here as well as inside hideErrorPage so it is false before
                // the new load starts, letting onPageFinished report height for the new page.
                errorPageShown = false
                // Clearing this lets onPageFinished or onLoadResource inject the observers again
                // into the new document.
                jsInitialized = false
                webView.stopLoading()
                // Only the memory cache is cleared; the disk cache stays for LOAD_CACHE_ELSE_NETWORK.
                webView.clearCache(false)
                webView.loadUrl(url)
                LOG.d(LOG_TAG, "开始加载URL: $url")
            }
        } catch (e: Exception) {
            logError("loadUrlWithErrorHandling", e)
        }
    }

    /**
     * Invoked by the error view's retry action; at that point currentUrl is the main-frame URL
     * that failed, as recorded by onReceivedError or onReceivedHttpError.
     */
    private fun retryLoad() {
        loadUrlSafely(currentUrl)
    }

    /**
     * 运行在ui线程
     */
    private fun runOnUiThread(block: () -> Unit) {
        ThreadUtils.runOnUiThread { block() }
    }

    /**
     *  高度变化回调
     */
    private fun setupContentHeightListener() {
        // Fed by ObservableWebView.onDraw whenever contentHeight differs from the last drawn
        // value; this path sends every change, while the JavaScript paths only send heights larger
        // than contentHeight.
        webView.onContentHeightChanged = { contentHeight ->
            runOnUiThread {
                try {
                    invokeChannel("onReceivedScrollHeight", contentHeight)
                } catch (e: Exception) {
                    logError("onContentHeightChanged", e)
                }
            }
        }
    }

    /**
     * 设置 JavaScript 与原生通信接口
     */
    private fun setupJavascriptInterface() {
        // 注入JavaScript接口，用于与前端通信
        webView.addJavascriptInterface(object {

            // WebView calls JavaScript interface methods on a background thread, hence the hop to
            // the UI thread before reading contentHeight or using the channel.
            @JavascriptInterface
            fun onHeightChanged(newHeight: Int) {
                runOnUiThread {
                    try {
                        // Only heights above the native contentHeight are forwarded; e.g. with
                        // contentHeight 1500, a scrollHeight of 1800 is sent and 1200 is dropped.
                        if (newHeight > webView.contentHeight) {
                            invokeChannel("onReceivedScrollHeight", newHeight)
                        }
                    } catch (e: Exception) {
                        logError("onHeightChanged", e)
                    }
                }
            }

            @JavascriptInterface
            fun onReadyStateChanged(readyState: String) {
                runOnUiThread {
                    try {
                        // On each readyState transition the native contentHeight is sent first,
                        // then document.body.scrollHeight is read asynchronously and sent only if
                        // it is larger.
                        invokeChannel("onReceivedScrollHeight", webView.contentHeight)
                        webView.evaluateJavascript("document.body.scrollHeight") { value ->
                            LOG.d(LOG_TAG, "evaluateJavascript: document.body.scrollHeight=$value")
                            // The callback receives the result as JSON text, e.g. 2400 for a
                            // number; after parsing it is sent as a Float, so this path delivers a
                            // double to Dart where the other paths send an Int.
                            val scrollHeight: Float = NumberUtils.parseFloat(value)
                            if (scrollHeight > webView.contentHeight) {
                                invokeChannel("onReceivedScrollHeight", scrollHeight)
                            }
                        }
                    } catch (e: Exception) {
                        logError("onReadyStateChanged", e)
                    }
                }
            }
        }, JS_INTERFACE_NAME)
    }

    /**
     * 处理JavaScript对话框和窗口创建请求
     */
    private fun setupChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {            
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // No new WebView window is ever created: the link under the last touch, from
                // hitTestResult.extra, is URL-decoded and passed to AppLinkRouter.openLink, whose
                // result is returned. With no such link, or on an exception, false is returned and
                // resultMsg is never sent.
                try {
                    val hitTestResult = view?.hitTestResult
                    val url = hitTestResult?.extra
                    if (!url.isNullOrEmpty()) {
                        val decodedUrl = URLDecoder.decode(url, "UTF-8")
                        return AppLinkRouter.openLink(view?.context, decodedUrl)
                    }
                } catch (e: Exception) {
                    logError("onCreateWindow", e)
                }
                return false
            }
        }
    }

    /**
     * 设置WebView实例，包括WebViewClient、ChromeClient等
     */
    private fun setupWebView() {
        // Settings come first, then the two clients, then the height listener and JavaScript
        // interface; all are in place before init calls loadUrlSafely.
        setupSettings()
        setupWebViewClient()
        setupChromeClient()
        setupContentHeightListener()
        setupJavascriptInterface()
    }

    /**
     * 设置 WebView 客户端，处理加载错误、拦截 URL 等逻辑。
     */
    private fun setupWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Every navigation is decoded and routed through AppLinkRouter.openLinkOrIntent;
                // its Boolean decides whether the WebView loads the URL itself (false) or not
                // (true). A null request URL is consumed by returning true, and a decode or
                // routing exception falls back to default handling.
                return try {
                    val url = request?.url ?: return true
                    val decodedUrl = URLDecoder.decode(url.toString(), "UTF-8")
                    AppLinkRouter.openLinkOrIntent(view?.context, decodedUrl, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            // Older string overload, routed through openLink rather than openLinkOrIntent; an
            // empty URL is consumed by returning true.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return try {
                    if (TextUtils.isEmpty(url)) return true
                    val decodedUrl = URLDecoder.decode(url, "UTF-8")
                    AppLinkRouter.openLink(view?.context, decodedUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                    super.shouldOverrideUrlLoading(view, url)
                }
            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    // about:blank and data: URLs return early, so they neither hide the error view
                    // nor replace currentUrl, which is what reload and retry load.
                    if (url == "about:blank" || url?.startsWith("data:")!!) return
                    runOnUiThread {
                        hideErrorPage()
                        jsInitialized = false
                    }
                    // currentUrl follows the latest started navigation, so a retry or a reload
                    // without a url targets it rather than the initial param URL.
                    currentUrl = url ?: currentUrl
                } catch (e: Exception) {
                    logError("onPageStarted", e)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    // Nothing is reported or injected while errorPageShown is true, so a failed
                    // main-frame load sends no height and gets no observers.
                    if (TextUtils.equals(url, "about:blank") ||
                        url?.startsWith("data:") == true ||
                        view == null ||
                        errorPageShown
                    ) return
                    // History is cleared after each real page finish, leaving no back entries; the
                    // first height for the page is sent here before the observers report changes.
                    view.clearHistory()
                    LOG.d(LOG_TAG, "onPageFinished: webView.contentHeight=${view.contentHeight}")
                    invokeChannel("onReceivedScrollHeight", view.contentHeight)
                    injectScripts(view)
                } catch (e: Exception) {
                    logError("onPageFinished", e)
                }
            }


            override fun onLoadResource(view: WebView, url: String?) {
                super.onLoadResource(view, url)
                try {
                    // Lets observers be injected before onPageFinished once progress passes
                    // PROGRESS_THRESHOLD on the 0 to 100 scale; the comparison is strict, so
                    // progress 95 injects and 90 does not.
                    if (view.progress > PROGRESS_THRESHOLD && !errorPageShown && !jsInitialized) {
                        injectScripts(view)
                    }
                } catch (e: Exception) {
                    logError("onLoadResource", e)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Subresource failures are ignored; only a main-frame failure for a non-data: URL
                // records that URL as currentUrl and shows the error view, so retry reloads the
                // page that failed.
                if (request == null || !request.isForMainFrame) return
                val errorCode = error?.errorCode
                val description = error?.description?.toString().orEmpty()
                val urlString = request.url.toString()
                if (!urlString.startsWith("data:")) {
                    currentUrl = urlString
                    showErrorView()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request == null || !request.isForMainFrame) return

                // A missing response counts as status 0 and is ignored; only main-frame statuses
                // of 400 or above, such as 404 or 503, show the error view.
                val statusCode = errorResponse?.statusCode ?: 0
                val reason = errorResponse?.reasonPhrase ?: ""
                val urlString = request.url.toString()
                if (statusCode >= 400 && !urlString.startsWith("data:")) {
                    currentUrl = urlString
                    showErrorView()
                }
            }
        }
    }

    /**
     * Shows the error view on top of the WebView.
     */
    private fun showErrorView() {
        // The error view is created once and reused; it is added above the WebView only when it
        // has no parent, and alpha is restored because hideErrorPage leaves it at 0.
        runOnUiThread {
            errorPageShown = true
            if (null == errorView) {
                errorView = createErrorView()
            }
            errorView?.apply {
                if (parent == null) {
                    container.addView(this, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                }
                alpha = 1f
            }

        }
    }

    /**
     * 配置 WebView 的各项设置
     */
    private fun setupSettings() {
        val webSettings = webView.settings
        webSettings.apply {
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            textZoom = 100
            loadWithOverviewMode = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            userAgentString = App.getInstance().getUserAgentFor(webView)
            javaScriptEnabled = true
            // The cache mode is picked once, when the view is created: LOAD_DEFAULT when online,
            // cached copies first when offline, even stale ones. It is not updated if connectivity
            // changes later.
            cacheMode = if (NetworkUtil.isNetworkAvailable()) {
                WebSettings.LOAD_DEFAULT
            } else {
                WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // 允许第三方 cookie
        CookieUtils.setAcceptThirdPartyCookies(webView, true)
        WebView.enableSlowWholeDocumentDraw()
    }

    /**
     * Per-document flag set by injectScripts, cleared by loadUrlSafely and onPageStarted, and read
     * by onLoadResource so a page does not get the scripts a second time.
     */
    private var jsInitialized = false

    /**
     * 注入JavaScript代码以监听 document 的 `readystatechange` 事件
     * 只注入一次，避免重复注入
     */
    private fun injectReadyStateObserver(view: WebView) {
        // The window flag makes the script run once per document, so a repeated evaluation adds no
        // second readystatechange listener; a new document starts without the flag.
        val code = """
            (function() {
                if (window.__QEEQ_ONREADYSTATECHANGED_INITIALIZED__) return;
                window.__QEEQ_ONREADYSTATECHANGED_INITIALIZED__ = true;

                document.addEventListener('readystatechange', function() {
                    try {
                        if (window.$JS_INTERFACE_NAME && typeof window.$JS_INTERFACE_NAME.onReadyStateChanged === 'function') {
                            window.$JS_INTERFACE_NAME.onReadyStateChanged(document.readyState);
                        }
                    } catch (e) {
                        console.error('onReadyStateChanged 调用失败', e);
                    }
                });
            })()
        """.trimIndent()
        view.evaluateJavascript(code, null)
    }

    private fun injectHeightObserver(view: WebView) {
        // Watches attribute and child changes anywhere under body and calls onHeightChanged only
        // when scrollHeight differs from the last value sent, plus once right after install; e.g.
        // after reporting 1800, mutations that leave it at 1800 send nothing.
        val code = """
            (function() {
                if (window.__QEEQ_OBSERVER_INITIALIZED__) return;
                window.__QEEQ_OBSERVER_INITIALIZED__ = true;

                let lastHeight = 0;
                function notifyHeightChange() {
                    const newHeight = document.body.scrollHeight;
                    if (newHeight !== lastHeight) {
                        lastHeight = newHeight;
                        if (window.$JS_INTERFACE_NAME && window.$JS_INTERFACE_NAME.onHeightChanged) {
                            window.$JS_INTERFACE_NAME.onHeightChanged(newHeight);
                        }
                    }
                }

                const observer = new MutationObserver(function() {
                    notifyHeightChange();
                });

                observer.observe(document.body, {
                    attributes: true,
                    childList: true,
                    subtree: true,
                });

                notifyHeightChange();
            })()
        """.trimIndent()
        view.evaluateJavascript(code, null)
    }

    /**
     * 创建并返回错误页面视图，用于在页面加载失败时显示给用户。
     */
    private fun createErrorView(): LinearLayout {
        // The inflated R.layout.view_error is cast to NetErrorPage, so that layout's root must be
        // that type; its retry listener reloads currentUrl.
        val context = container.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.RED)
            setPadding(0, 0, 0, 0)
            val errorPage = View.inflate(context, R.layout.view_error, null) as NetErrorPage
            errorPage.setOnErrorPageListener { retryLoad() }
            addView(errorPage, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    /**
     * 处理 Flutter 与原生 WebView 之间的 MethodChannel 调用。
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each handled method replies with the string {} at once, possibly before its posted UI
        // work has run; unknown methods get notImplemented.
        when (call.method) {
            "scrollTo" -> {
                // A missing x or y defaults to 0, so a call with no arguments scrolls to the
                // top-left.
                val x = call.argument<Int>("x") ?: 0
                val y = call.argument<Int>("y") ?: 0
                runOnUiThread { webView.scrollTo(x, y) }
                result.success("{}")
            }

            "reload" -> {
                // A missing or empty url keeps currentUrl, which makes the call a plain reload of
                // the current page.
                val url = call.argument<String>("url").orEmpty()
                if (url.isNotEmpty()) {
                    currentUrl = url
                    LOG.d("flutter", "reload: 更新URL = $url")
                }
                runOnUiThread { loadUrlSafely(currentUrl) }
                result.success("{}")
            }

            "retryCurrentUrl" -> {
                loadUrlSafely(currentUrl)
                result.success("{}")
            }

            "showErrorPage" -> {
                showErrorView()
                result.success("{}")
            }

            "resetScrollViewContentOffset" -> {
                // Runs directly rather than through runOnUiThread; MethodChannel handlers are
                // called on the platform main thread by default.
                webView.scrollTo(0, 0)
                result.success("{}")
            }

            "getScrollViewContentOffset" -> {
                // The WebView's own scroll offsets in pixels are returned as a JSON string, e.g.
                // {"x":0,"y":340}.
                result.success(
                    JSONObject().put("x", webView.scrollX).put("y", webView.scrollY).toString()
                )
            }

            else -> result.notImplemented()
        }
    }
}
