/*
 * Base for home tabs shown in a Cordova WebView, with an optional native top bar. onCreate reads
 * the URL, page id, title and WebView id from the arguments before the base class runs, and
 * createCordovaController uses that WebView id. initCordova then inflates the controller into
 * container, starts it, sets the URL and registers this fragment for scroll callbacks. The top-bar
 * title comes from topBarInfo, then the argument title, then the base class, and setTopBarInfo and
 * updateTitle refresh it. When the tab is shown again, notifyTabVisible tells the page and posts a
 * PageVisibilityEvent.
 */
package com.draravan.m.feature.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draravan.feature.share.ScreenShotEvent;
import com.draravan.m.feature.topbar.PageScrollState;
import com.draravan.m.lib.R;
import com.draravan.m.model.PageVisibilityEvent;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.AppLinkRouter;
import com.draravan.mobile.util.JsBridgeUtil;
import com.app.common.util.AppContextHolder;
import com.app.common.util.ClipboardUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.tool.ThreadUtils;

import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.plugin.TabbarPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.AppUrlUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页模块WebView 子Fragment
 */
public abstract class SubHomeWebFragment extends BaseAppWebFragment<HomeWebViewController> implements XSystemWebView.OnScrollChangeListener {

    /**
     * Parent view into which initCordova inflates the controller; it must be set before that call.
     */
    protected ViewGroup container;

    /**
     * 页面标识
     */
    protected String pageId;
    /**
     * WebView是否初始化完成
     */
    protected boolean inited;

    /**
     * TopBar 布局
     */
    @Nullable
    protected ViewGroup topBarLayout;

    /**
     * TopBar 标题
     */
    @Nullable
    protected TextView topbarTitleView;

    /**
     * TopBar 样式配置
     */
    @Nullable
    protected PageScrollState topBarInfo;

    /**
     * WebView布局的Id
     */
    protected int webViewId = R.id.wv_home;

    /**
     * Title from the page_title argument; updateTitle replaces it only when it is already
     * non-empty.
     */
    protected String pageTitle;
    protected boolean isNativeBarEnabled() {
        return false;
    }
    @Override
    public CharSequence getPageTitle(Context context) {
        // Priority order: a non-empty topBarInfo title, then pageTitle, then the base class title.
        if (topBarInfo != null && !TextUtils.isEmpty(topBarInfo.getTitle())) {
            return topBarInfo.getTitle();
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle;
        }
        return super.getPageTitle(context);
    }

    @NonNull
    @Override
    public HomeWebViewController createCordovaController() {
        // Uses webViewId, which readArguments may have replaced, so the arguments must already be
        // read when this runs.
        HomeWebViewController cordovaController = new HomeWebViewController(mActivity);
        cordovaController.setWebViewId(webViewId);
        return cordovaController;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Returns false when there are no arguments or reading throws, and logs the exception. When
     * their keys are absent, loadImmediately keeps its current value and webViewId keeps its
     * default.
     */
    protected boolean readArguments() {
        try {
            Bundle b = getArguments();
            if (b == null) {
                return false;
            }
            this.mUrl = b.getString("param_url");
            this.mBrowserInfo = new BrowserInfo(mUrl);

            this.pageId = b.getString("page_id");
            this.pageTitle = b.getString("page_title");
            this.loadImmediately = b.getBoolean("param_load_immediately_after_inited", this.loadImmediately);
            if(b.containsKey("webview_id")){
                webViewId = b.getInt("webview_id", R.id.wv_home);
            }
            return true;
        } catch (Exception ex) {
            AppEnvUtils.logError(ex);
            return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 需要时立即加载页面
        if (loadImmediately) {
            load(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the top bar scrolls this WebView to the top when the link is empty, is "#", or
        // equals the current page URL; any other link is opened through AppLinkRouter for a
        // result.
        if (v.getId() == R.id.topbarLayout) {
            String linkUrl = topBarInfo != null ? topBarInfo.getLinkUrl() : null;
            //当点击topbar没有重定向链接时，作用于当前WebView
            if (TextUtils.isEmpty(linkUrl) || TextUtils.equals("#", linkUrl) || AppUrlUtils
                    .equalsUrl(mUrl, linkUrl)) {
                if (mCordovaController != null) {
                    ViewUtils.scrollToTop(mCordovaController.getWebView());
                }
            } else {
                //打开重定向链接
                AppLinkRouter.openLinkForResult(getActivity(), linkUrl, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so mUrl, pageId and webViewId are set before
        // the base class starts. On failure the activity is asked to go back.
        if (!readArguments()) {
            super.onCreate(savedInstanceState);
            mActivity.onBackPressed();
            return;
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the page is told that it is the visible tab.
        if (!hidden) {
            notifyTabVisible();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String action) {
        // Only the login and logout strings trigger a reload, so the page picks up the new
        // session; other EventBus strings are ignored.
        if (TextUtils.equals("logout", action) || TextUtils.equals("login", action)) {
            if (this.mWebViewLoader != null && this.mWebViewLoader.getWebView() != null) {
                this.mWebViewLoader.getWebView().reload();
            }
        }
    }

    @Override
    public void onNewPage(WebView webView, String url) {
        // New pages requested by the WebView are routed through AppLinkRouter instead of loading
        // inside this tab.
        AppLinkRouter.openLink(getActivity(), url);
    }

    @Override
    public void onScreenShotEvent(ScreenShotEvent event) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Web titles go through updateTitle, which ignores them unless the page already had a
        // title.
        updateTitle(title);
    }

    /**
     * Does nothing here, although initCordova registers this fragment as the scroll listener;
     * subclasses can override it, for example to pass t to applyTopBarAlpha.
     */
    @Override
    public void onScrollChange(XSystemWebView webView, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topBarLayout = view.findViewById(R.id.topbarLayout);
        if (topBarLayout != null) {
            topBarLayout.setOnClickListener(this);
            // Adds the status bar height to the bar's own height so the bar also covers the status
            // bar area; requestLayout applies the new height.
            topBarLayout.getLayoutParams().height += StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext());
            topBarLayout.requestLayout();
            // A long press copies the page URL to the clipboard and shows a toast.
            ViewUtils.setLongPressListener(topBarLayout, 2000, v -> {
                ClipboardUtils.copyTextWithToast(mUrl, "Link copied.");
                return false;
            });
        }
        topbarTitleView = view.findViewById(R.id.topbarTitleTv);
        if (topbarTitleView != null) {
            // Sets the first title using the same priority as getPageTitle.
            topbarTitleView.setText(getPageTitle(AppContextHolder.getContext()));
        }
    }

    protected void initCordova(Bundle savedInstanceState) {
        // The view is inflated into container, the callback is set and the controller is
        // initialised before the URL is handed to the loader. inited becomes true only after all
        // of these return, and the scroll listener is attached last.
        mCordovaController.inflateView(container, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
        mWebViewLoader.setUrl(mUrl);
        inited = true;
        mCordovaController.getWebView().setOnScrollChangeListener(this);
    }

    /**
     * 页面显示时，调用JS通知到H5
     */
    public void notifyTabVisible() {
        // Before a controller exists, nothing happens, and no visibility event is posted either.
        if (mCordovaController == null)
            return;
        // When the page can interact, the TabbarPlugin instance is preferred; without one, the
        // page id is sent as an app:tabBarClick JS event wrapped in a success response.
        if (mCordovaController.getClientInfo().canInteractive()) {
            TabbarPlugin tabbarPlugin = BasePlugin.getInstance(mCordovaController.getCordovaWebView(), TabbarPlugin.class);
            if (tabbarPlugin != null) {
                tabbarPlugin.onTabbarSelected(getPageId());
            } else {
                JsBridgeUtil.dispatchEvent(mCordovaController.getWebView(), "app:tabBarClick", PluginResponse.success(getPageId()).toString());
            }
        }

        // The visibility event is posted whether or not the page itself was notified.
        PageVisibilityEvent event = new PageVisibilityEvent();
        event.setMainView(mCordovaController.getWebView());
        EventBus.getDefault().post(event);

    }

    public boolean isLoadImmediately(){
        return loadImmediately;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * 更新TopBar配置并刷新标题
     *
     * @param topBarInfo  TopBar 样式配置
     */
    public void setTopBarInfo(PageScrollState topBarInfo) {
        // A null info, or one with an empty URL, is ignored and the old info stays. Otherwise the
        // title is refreshed, because getPageTitle prefers the new info's title.
        if (topBarInfo != null && !TextUtils.isEmpty(topBarInfo.getUrl())) {
            this.topBarInfo = topBarInfo;
            if (topbarTitleView != null) {
                topbarTitleView.setText(getPageTitle(AppContextHolder.getContext()));
            }
        }
    }

    /**
     * 设置Web页面的title
     *
     * @param title title
     */
    public void updateTitle(String title) {
        // Posted to the UI thread so the TextView is changed there; while pageTitle is empty the
        // web title is dropped, and any exception is logged.
        ThreadUtils.runOnUiThread(() -> {
            try {
                if (!TextUtils.isEmpty(pageTitle)) {
                    pageTitle = title;
                    if (topbarTitleView != null) {
                        topbarTitleView.setText(title);
                    }
                }
            } catch (Exception ex) {
                AppEnvUtils.logError(ex);
            }
        });
    }

    /**
     * 根据滚动距离设置透明度
     *
     * @param offsetY 滚动距离
     */
    protected void applyTopBarAlpha(float offsetY, ViewGroup topbarLayout, PageScrollState topBarInfo) {
        // Same fade as SubHomeNativeFragment.applyScrollAlpha, but skipped when the bar is missing
        // or the page has no title. The topBarInfo parameter hides the field, and a null value
        // falls back to a default PageScrollState.
        if (topbarLayout == null) {
            return;
        }
        if (!TextUtils.isEmpty(getPageTitle(AppContextHolder.getContext()))) {
            if (topBarInfo == null) {
                topBarInfo = new PageScrollState(null);
            }
            float start = DensityUtils.dpToPx(topBarInfo.getStartOffset());
            float end = DensityUtils.dpToPx(topBarInfo.getEndOffset());
            float interval = end - start;
            if (offsetY < start) {
                topbarLayout.setVisibility(View.GONE);
                topbarLayout.setAlpha(0f);
            } else {
                topbarLayout.setVisibility(View.VISIBLE);
                offsetY = offsetY > end ? end : offsetY;
                float progress = (offsetY - start) / interval;
                topbarLayout.setAlpha(progress > topBarInfo.getMaxAlpha() ? topBarInfo.getMaxAlpha() : progress);
            }
        }
    }

}
