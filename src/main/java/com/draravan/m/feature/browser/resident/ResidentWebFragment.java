/*
 * Hosts a Cordova web view in a plain frame layout on top of the activity. The URL comes from the
 * arguments, and the page starts loading as soon as the view is built. The view stays GONE until
 * setVisible(true). Links to new pages go to AppLinkRouter instead of replacing this page.
 */
package com.draravan.m.feature.browser.resident;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draravan.m.lib.R;
import com.draravan.mobile.util.AppLinkRouter;

import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.ui.BaseAppWebFragment;

/**
 * 常驻网页: 透明、拦截点击, 显示前保持隐藏
 */
public class ResidentWebFragment extends BaseAppWebFragment<WebViewController> {

    public static ResidentWebFragment newInstance(String url) {
        ResidentWebFragment fragment = new ResidentWebFragment();
        Bundle args = new Bundle();
        args.putString("param_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_framelayout;
    }

    @NonNull
    @Override
    public WebViewController createCordovaController() {
        return new WebViewController(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The URL is read from the arguments, which the fragment keeps across recreation,
            // before the base onCreate runs.
            mUrl = getArguments().getString("param_url");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Made clickable so that touches on the page do not reach the views below it.
        view.setClickable(true);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup contentView = findViewById(R.id.common_framelayout_container);
        mCordovaController.inflateView(contentView, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
        // With both the web view and the root transparent, the screen behind shows wherever the
        // page draws nothing.
        mCordovaController.getWebView().setBackgroundColor(Color.TRANSPARENT);
        setUrl(mUrl);
        // Loads at once, because the override below ignores lazy.
        load(true);
    }

    @Override
    public void load(boolean lazy) {
        if (mWebViewLoader != null) {
            // Without a loader, nothing is loaded.
            mWebViewLoader.loadNow();
        }
    }

    public void loadUrl(String url) {
        // Empty URLs and the URL already set are skipped, so a repeated show does not reload the
        // page.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, mUrl)) {
            setUrl(url);
            load(true);
        }
    }

    public void setVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Nothing is reported before the view exists.
            onVisibilityChanged(visible ? "show" : "hide");
        }
    }

    @Override
    public void onNewPage(WebView webView, String url) {
        AppLinkRouter.openLink(mActivity, url);
    }

    @Override
    public void onClick(View v) {
    }
}
