/*
 * WebView subclass that, after each draw, compares contentHeight with the last value seen and
 * invokes onContentHeightChanged only on a change; e.g. draws at 1200, 1200, 1500 fire twice. With
 * a null callback, lastContentHeight still updates.
 */
package io.flutter.web

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 可监听内容高度变化的 WEBView
 */
class ObservableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * 内容高度 变化回调方法
     */
    var onContentHeightChanged: ((Int) -> Unit)? = null

    /** 上一次的内容高度 */
    private var lastContentHeight = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        super.onDraw(canvas)
        val contentHeight = this.contentHeight
        if (contentHeight != lastContentHeight) {
            lastContentHeight = contentHeight
            onContentHeightChanged?.invoke(contentHeight)
        }
    }

}
