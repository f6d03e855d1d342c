/*
 * Activity base that hosts a Cordova WebView through a controller that the subclass creates in
 * onCreate. Resume, pause, destroy and activity results are passed on to that controller, and each
 * call is skipped when the controller is null. Every setContentView overload ends with
 * onAfterSetContentView, so a subclass that calls setContentView from its own onCreate gets
 * onBeforSetContentView first and onAfterSetContentView after it. The controller hands its
 * WebViewHelper back through setWebViewLoader.
 */
package org.apache.cordova.browser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.tool.WebViewHelper;

/**
 * 承载 Cordova WebView 的 Activity, 与 AppCordovaFragment 相同的控制器用法
 */
public abstract class AppCordovaActivity<C extends BaseWebViewController> extends BaseActivity
        implements IControllerView {
    protected C mCordovaController;
    protected WebViewHelper mWebViewLoader;
    /**
     * True between onResume and onPause; onPause clears it before super.onPause, so code running
     * during the pause already sees false.
     */
    protected boolean isResumed;
    /**
     * False until the first onResume finishes; it decides the flag that onPageResume receives.
     */
    private boolean resumedOnce;

    protected abstract C createCordovaController();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller exists before the pre-content hook runs, so subclasses may use it in
        // onBeforSetContentView.
        mCordovaController = createCordovaController();
        onBeforSetContentView();
    }

    protected void onBeforSetContentView() {
    }

    protected void onAfterSetContentView() {
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onAfterSetContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (mCordovaController != null) {
            mCordovaController.onResume();
        }
        // The first resume passes true and every later resume passes false, because resumedOnce is
        // only set after this call.
        onPageResume(!resumedOnce);
        resumedOnce = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is destroyed before super.onDestroy, while the activity is still in its
        // destroy callback.
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param alreadyRuntOnResume 为 true 时(首次 onResume)不需要再次通知页面
     */
    protected void onPageResume(boolean alreadyRuntOnResume) {
    }

    @Override
    public void setWebViewLoader(WebViewHelper loader) {
        mWebViewLoader = loader;
    }
}
