/*
 * Hosts a Cordova web page inside an alert whose start URL and visibility come from an
 * AlertPresenter. The view is first made transparent and click-consuming. initView then inflates
 * the controller into the frame container and takes the URL from presenter.config.
 * onActivityCreated afterwards performs the first load. Later navigation goes through loadUrl,
 * which drops page history whenever the URL actually changes.
 */
package com.draravan.m.feature.browser.alert;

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
import com.calneno.common.tool.TaskRunner;

import org.apache.cordova.browser.ui.BaseAppWebFragment;

public class AlertWebFragment extends BaseAppWebFragment<AlertWebViewController> {

    /**
     * Must be assigned before onViewCreated, because initView reads presenter.config without a
     * null check; the other methods just skip their work when it is null.
     */
    public AlertPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.common_framelayout;
    }

    @Override
    public void load(boolean force) {
        // The force flag is ignored, so every call loads right away.
        mWebViewLoader.loadNow();
    }

    public void loadUrl(String url) {
        // Stays false for a null or empty url, so the current URL is reloaded with its history
        // kept; a different non-empty url sets it true.
        boolean newUrl = false;
        if (!TextUtils.isEmpty(url)) {
            newUrl = !TextUtils.equals(getUrl(), url);
            setUrl(url);
        }

        if (newUrl) {
            //新的url， 不保留资源历史
            mWebViewLoader.getWebView().clearHistory();
        }
        load(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setClickable(true); //拦截事件
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @NonNull
    @Override
    public AlertWebViewController createCordovaController() {
        return new AlertWebViewController(mActivity);
    }

    private void initView(Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) findViewById(R.id.common_framelayout_container);
        mCordovaController.inflateView(contentView, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();

        // Only records the URL; the page is loaded later by onActivityCreated.
        setUrl(presenter.config.url);
    }

    public void dismissAlert() {
        if (presenter != null) {
            presenter.dismiss();
        }
    }

    public void showAlert() {
        if (presenter != null) {
            presenter.setVisible(true);
            TaskRunner.post(() -> clearHistory()); //清除网页历史
        }
    }

    private void clearHistory() {
        mWebViewLoader.getWebView().clearHistory();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (presenter == null) {
            return;
        }
        View alertView = presenter.getAlertView();
        if (alertView == null) {
            return;
        }

        // Visibility changes reach the base class only while the alert view is VISIBLE; while the
        // alert is hidden they are dropped.
        if (alertView.getVisibility() == View.VISIBLE) {
            super.onVisibilityChanged(visible);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onClick(View v) {
    }
}
