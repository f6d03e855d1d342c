/*
 * Builds a home tab fragment whose content is a web page. newInstance packs the URL, web view id,
 * page id, title and load flag into arguments. onViewCreated then shows or hides the native top
 * bar, picks the web container and starts Cordova.
 */
package com.draravan.m.feature.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.draravan.m.lib.R;

/**
 * 首页 web tab: a home tab whose page is a web URL.
 */
public class OtherHomeWebFragment extends SubHomeWebFragment {

    /**
     * @param webViewId       id given to the tab's web view
     * @param loadImmediately load the page as soon as the activity is created
     */
    public static OtherHomeWebFragment newInstance(String url, int webViewId, String pageId, String pageTitle, boolean loadImmediately) {
        // Arguments, unlike constructor fields, survive the fragment being recreated.
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putInt("webview_id", webViewId);
        args.putString("page_id", pageId);
        args.putString("page_title", pageTitle);
        args.putBoolean("param_load_immediately_after_inited", loadImmediately);
        OtherHomeWebFragment fragment = new OtherHomeWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_web;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native top bar shows only when enabled; otherwise the page draws its own.
        if (topBarLayout != null) {
            topBarLayout.setVisibility(isNativeBarEnabled() ? View.VISIBLE : View.GONE);
        }
        // The container comes from fragment_home_web and is set before initCordova, which runs
        // last.
        container = view.findViewById(R.id.home_web_container);
        initCordova(savedInstanceState);
    }
}
