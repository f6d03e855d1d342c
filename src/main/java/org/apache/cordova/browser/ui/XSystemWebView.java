/*
 * SystemWebView subclass that reports scroll offsets and content-height changes to optional single
 * listeners, and finds the CordovaInterface behind the view. Scroll changes are passed on after
 * the base handling. Content height is sampled on every draw and reported only when it differs
 * from the last value seen. Setting a listener replaces the previous one, and null removes it.
 */
package org.apache.cordova.browser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;

/**
 * 可监听滚动和内容高度变化的 SystemWebView
 */
public class XSystemWebView extends SystemWebView {

    public interface OnScrollChangeListener {
        void onScrollChange(XSystemWebView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface HeightChangeListener {
        void onHeightChanged(int height);
    }

    private OnScrollChangeListener mScrollChangeListener;
    private HeightChangeListener mHeightChangeListener;
    /**
     * Last content height seen; it starts at 0, so a page that still measures 0 produces no
     * callback.
     */
    private int mContentHeight;

    public XSystemWebView(Context context) {
        super(context);
    }

    public XSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    public void setHeightChangeListener(HeightChangeListener listener) {
        mHeightChangeListener = listener;
    }

    public CordovaInterface getCordovaInterface() {
        // Prefers the interface held by XCordovaWebViewImpl, then a CompatCordovaActivity context,
        // and otherwise returns null.
        CordovaWebView cordovaWebView = getCordovaWebView();
        if (cordovaWebView instanceof XCordovaWebViewImpl) {
            return ((XCordovaWebViewImpl) cordovaWebView).getCordovaInterface();
        }
        Context context = getContext();
        if (context instanceof CompatCordovaActivity) {
            return ((CompatCordovaActivity) context).getCordovaInterface();
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangeListener != null) {
            mScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getContentHeight is the height of the page content in CSS pixels, not the view's own
        // height, so it changes as the page grows even when the view size stays fixed.
        int height = getContentHeight();
        if (height != mContentHeight) {
            // Cached even when no listener is set, so a listener attached later only hears about
            // later changes.
            mContentHeight = height;
            if (mHeightChangeListener != null) {
                mHeightChangeListener.onHeightChanged(height);
            }
        }
    }
}
