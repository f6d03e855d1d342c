/*
 * Adapts the base web view controller for the Flutter-hosted page. It builds a full-size web view
 * with the flutter_webview id and no overscroll effect, and wraps it in a LoadingHelper that gets
 * an error view but no loading view.
 */
package io.flutter.web

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.draravan.m.lib.R
import org.apache.cordova.browser.controller.BaseWebViewController
import org.apache.cordova.tool.LoadingHelper

class FlutterWebViewController(activity: Activity) : BaseWebViewController(activity) {
    init {
        mWebViewId = R.id.flutter_webview
    }

	override fun createLoadingView(): View? {
		return null;
	}

	override fun createContentView(): View {
		val webView: View = createDefaultWebView()
		webView.id = webViewId
		webView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
		webView.overScrollMode = View.OVER_SCROLL_NEVER
		return webView
	}

	override fun createViews() {
		initWebViewSettings(mWebView)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup,
		savedInstanceState: Bundle?
	): View {
		val content = createContentView()
		val helper = LoadingHelper.Builder(mActivity)
            .setLoadingView(createLoadingView())
            .setErrorView(createErrorView())
            .create()
		mLoadingHelper = helper
		// A FrameLayout container receives the wrapped content directly through createView. Any
		// other container has the helper's returned view added at full size. Either way, the
		// container itself is returned rather than the content.
		if (container is FrameLayout) {
			helper.createView(content, false, container)
		} else {
			container.addView(helper.createView(content), ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
		}
		return container
	}
}
