/*
 * Builds a WebView inside a LoadingHelper that switches between loading, error and content views.
 * It then wires the WebView into a Cordova engine with its own WebViewClient and WebChromeClient.
 * Those clients keep mClientInfo, the loader and the visible state in step with load events, and
 * forward each event to the IControllerView. inflateView must come before init, because init uses
 * mWebView. The callback must be set before init too, because init passes it into
 * HostCordovaInterface and XCordovaWebViewImpl. The lifecycle methods do nothing until init has
 * created the Cordova objects.
 */
package org.apache.cordova.browser.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draravan.m.feature.browser.FileChooserFacade;
import com.draravan.m.lib.R;
import com.draravan.m.model.VisibilityEvent;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.plugin.VisibilityChangedPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.LoadingHelper;
import org.apache.cordova.tool.WebViewHelper;
import org.apache.cordova.util.CookieUtils;

/**
 * Fragment 中 Cordova WebView 的控制器: 创建 WebView、加载/错误视图和 CordovaWebView,
 * 并把页面事件回调给 IControllerView.
 * 调用顺序: inflateView -> setWebClientCallback -> init
 */
public class BaseWebViewController {

    /**
     * 页面加载状态
     */
    public static class ClientInfo {
        /**
         * Set by onReceivedError and cleared by the next onPageStarted.
         */
        private boolean error;
        /**
         * The controller sets STARTED when a page starts and COMPLETE when a page finishes without
         * error.
         */
        private H5Status status = H5Status.UNKNOWN;

        public boolean isError() {
            return error;
        }

        /**
         * 页面已可交互(document.readyState 为 interactive 或 complete)
         */
        public boolean canInteractive() {
            // STARTED has code 1, which is below 3, so the page is not interactive yet. COMPLETE
            // has code 4, which is enough. A recorded error makes the result false whatever the
            // status.
            return !error && status.getCode() >= H5Status.INTERACTIVE.getCode();
        }
    }

    protected final Activity mActivity;
    protected XSystemWebView mWebView;
    /**
     * createContentView gives the WebView this id and onViewCreated looks it up again, so any
     * change through setWebViewId must happen before inflateView.
     */
    protected int mWebViewId = R.id.cordova_webview;
    protected LoadingHelper mLoadingHelper;

    private IControllerView mCallback;
    private XCordovaWebViewImpl mCordovaWebView;
    private CordovaInterfaceImpl mCordovaInterface;
    private WebViewHelper mWebViewLoader;
    private FileChooserFacade mFileChooserFacade;
    private final ClientInfo mClientInfo = new ClientInfo();
    /**
     * Starts as shown, so isVisible is true before any visibility change is reported.
     */
    private String mVisibility = VisibilityEvent.VISIBILITY_STATUS_SHOW;

    public BaseWebViewController(@NonNull Activity activity) {
        this.mActivity = activity;
    }

    public void setWebViewId(int webViewId) {
        this.mWebViewId = webViewId;
    }

    public int getWebViewId() {
        return mWebViewId;
    }

    public void setWebClientCallback(IControllerView callback) {
        this.mCallback = callback;
    }

    /**
     * 在 container 中创建 WebView 和加载/错误视图
     */
    public void inflateView(ViewGroup container, Bundle savedInstanceState) {
        // onCreateView returns the container itself, so onViewCreated searches the whole container
        // for the WebView by id.
        View view = onCreateView(LayoutInflater.from(mActivity), container, savedInstanceState);
        onViewCreated(view, savedInstanceState);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = createContentView();
        mLoadingHelper = new LoadingHelper.Builder(mActivity)
                .setLoadingView(createLoadingView())
                .setErrorView(createErrorView())
                .create();
        // LoadingHelper wraps the content view with its loading and error views, and the wrapper
        // fills the container.
        container.addView(mLoadingHelper.createView(content),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view from createContentView must carry mWebViewId, or mWebView stays null and later
        // setup fails on it.
        mWebView = view.findViewById(mWebViewId);
        createViews();
    }

    protected View createContentView() {
        View webView = createDefaultWebView();
        webView.setId(mWebViewId);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    protected View createDefaultWebView() {
        return new XSystemWebView(mActivity);
    }

    protected void createViews() {
        initWebViewSettings(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A fixed zoom of 100 keeps the page's text size apart from the system font scale.
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieUtils.setAcceptThirdPartyCookies(webView, true);
    }

    protected View createLoadingView() {
        ProgressBar progressBar = new ProgressBar(mActivity);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return progressBar;
    }

    protected View createErrorView() {
        TextView errorView = new TextView(mActivity);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(R.string.network_error);
        // Tapping the error view calls reload, which uses the loader because the error flag is
        // set.
        errorView.setOnClickListener(v -> reload());
        return errorView;
    }

    public void showContentView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showContent();
        }
    }

    protected void showLoadingView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showLoading();
        }
    }

    protected void showErrorView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showError();
        }
    }

    /**
     * 创建 CordovaWebView(读取 config.xml 中的插件)和加载器
     */
    public void init() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
        CordovaPreferences preferences = parser.getPreferences();
        // Attaches the launch intent's extras as the preferences bundle; the extras may be null.
        preferences.setPreferencesBundle(mActivity.getIntent().getExtras());

        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView, preferences);
        // The clients are set on mWebView after the engine is built around it, so both subclasses
        // hold that engine.
        mWebView.setWebViewClient(new ControllerWebViewClient(engine));
        mWebView.setWebChromeClient(new ControllerChromeClient(engine));

        // The activity must be an AppCompatActivity, or this cast throws.
        mCordovaInterface = new HostCordovaInterface((AppCompatActivity) mActivity, mCallback);
        // mCallback is captured here as the host, so a callback set after init reaches neither
        // object.
        mCordovaWebView = new XCordovaWebViewImpl(engine, mCallback, this);
        mCordovaWebView.init(mCordovaInterface, parser.getPluginEntries(), preferences);
        // The plugin manager exists only after init, so it is handed over at this point.
        mCordovaInterface.onCordovaInit(mCordovaWebView.getPluginManager());

        mWebViewLoader = new WebViewHelper(mActivity, mWebView);
        mWebViewLoader.setCordovaWebView(mCordovaWebView);
        // Without a callback the loader is created but not handed to any view.
        if (mCallback != null) {
            mCallback.setWebViewLoader(mWebViewLoader);
        }
    }

    public XSystemWebView getWebView() {
        return mWebView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 页面选择文件, 结果由 onActivityResult 转交
     */
    public FileChooserFacade getFileChooserFacade() {
        if (mFileChooserFacade == null) {
            // Created on first use around the current mWebView, so calling this before inflateView
            // binds a null WebView.
            mFileChooserFacade = FileChooserFacade.create(mActivity, mWebView);
        }
        return mFileChooserFacade;
    }

    public CordovaWebView getCordovaWebView() {
        return mCordovaWebView;
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }

    public void reload() {
        if (mWebView == null) {
            return;
        }
        showLoadingView();
        // After a failed load the loader runs its load again. Otherwise WebView.reload repeats the
        // current page.
        if (mClientInfo.error && mWebViewLoader != null) {
            mWebViewLoader.loadNow();
        } else {
            mWebView.reload();
        }
    }

    /**
     * 通知页面可见性变化, status 取值见 VisibilityEvent
     */
    public void onVisibilityChanged(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        // The status is recorded even when the plugin is missing, so isVisible stays current.
        mVisibility = status;
        VisibilityChangedPlugin plugin = BasePlugin.getInstance(mCordovaWebView, VisibilityChangedPlugin.class);
        if (plugin != null) {
            plugin.onVisibilityChanged(new VisibilityEvent(status, null));
        }
    }

    public boolean isVisible() {
        // Any status other than hide or sleep, including an unknown string, counts as visible.
        return !VisibilityEvent.VISIBILITY_STATUS_HIDE.equals(mVisibility)
                && !VisibilityEvent.VISIBILITY_STATUS_SLEEP.equals(mVisibility);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mCordovaInterface != null) {
            mCordovaInterface.onActivityResult(requestCode, resultCode, intent);
        }
        // Every result goes to both receivers; nothing here filters by request code.
        if (mFileChooserFacade != null) {
            mFileChooserFacade.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onResume() {
        if (mCordovaWebView != null) {
            // Passes true as Cordova's keepRunning flag; onPause does the same.
            mCordovaWebView.handleResume(true);
        }
    }

    public void onPause() {
        if (mCordovaWebView != null) {
            mCordovaWebView.handlePause(true);
        }
    }

    public void onDestroy() {
        if (mCordovaWebView != null) {
            mCordovaWebView.handleDestroy();
        }
    }

    /**
     * 插件 startActivityForResult 时, 由所在 Fragment 启动, 结果回到 Fragment
     */
    private static class HostCordovaInterface extends CordovaInterfaceImpl {
        private final Object host;

        HostCordovaInterface(AppCompatActivity activity, Object host) {
            super(activity);
            this.host = host;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            // The plugin is registered as the result receiver before the launch. The result then
            // comes back through the Fragment, which is expected to pass it to onActivityResult.
            if (host instanceof Fragment) {
                setActivityResultCallback(command);
                ((Fragment) host).startActivityForResult(intent, requestCode);
            } else {
                super.startActivityForResult(command, intent, requestCode);
            }
        }
    }

    private class ControllerWebViewClient extends SystemWebViewClient {

        ControllerWebViewClient(SystemWebViewEngine engine) {
            super(engine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 首次加载完成后, 新的链接交给页面打开
            if (mCallback != null && mWebViewLoader != null && mWebViewLoader.isLoadFinished()
                    && url != null && url.startsWith("http")) {
                // Only http and https links are taken, and only after the first load has finished.
                // Earlier loads and other schemes keep Cordova's default handling.
                mCallback.onNewPage(view, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Starting a new load clears any earlier error, so a retry can finish as content.
            mClientInfo.error = false;
            mClientInfo.status = H5Status.STARTED;
            if (mCallback != null) {
                mCallback.onPageStarted(view, url);
                mCallback.onReadyStateChanged(view, url, H5Status.STARTED);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebViewLoader != null) {
                // The loader is marked finished even after an error, which turns on link
                // interception in shouldOverrideUrlLoading from then on.
                mWebViewLoader.setLoadFinished(true);
            }
            // After an error the status stays STARTED and the error view stays up, but
            // onPageFinished is still forwarded below.
            if (!mClientInfo.error) {
                mClientInfo.status = H5Status.COMPLETE;
                showContentView();
                if (mCallback != null) {
                    mCallback.onReadyStateChanged(view, url, H5Status.COMPLETE);
                }
            }
            if (mCallback != null) {
                mCallback.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set here, before onPageFinished runs for the failed page, so that
            // callback leaves the error view in place.
            mClientInfo.error = true;
            if (mWebViewLoader != null) {
                mWebViewLoader.setError(true);
            }
            showErrorView();
            if (mCallback != null) {
                mCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors neither set the error flag nor change the visible view; they are only
            // forwarded.
            super.onReceivedHttpError(view, request, errorResponse);
            if (mCallback != null) {
                mCallback.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }

    private class ControllerChromeClient extends SystemWebChromeClient {

        ControllerChromeClient(SystemWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mCallback != null) {
                mCallback.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<android.net.Uri[]> filePathsCallback,
                                         FileChooserParams fileChooserParams) {
            // The callback is asked first, and if it declines, Cordova's own chooser handles the
            // request.
            if (mCallback != null && mCallback.onShowFileChooser(webView, filePathsCallback)) {
                return true;
            }
            return super.onShowFileChooser(webView, filePathsCallback, fileChooserParams);
        }
    }
}
