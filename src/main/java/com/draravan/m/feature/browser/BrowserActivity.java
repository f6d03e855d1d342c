/*
 * Hosts one Cordova-backed web page in an Android activity and wraps the main WebView with a fixed
 * top bar, a transparent top bar, a painted status bar strip, a progress bar, a loading layout and
 * an error page. onCreate reads the launch URL from the "param_url" extra, and initViews builds
 * the chrome and hands loading to a WebViewHelper, whose load starts in onAttachedToWindow.
 * WebView client callbacks, the BrowserModel LiveData and EventBus subscribers all write to shared
 * state such as pageTitle, topbarAlpha, scrollState and the helper's error flag. Scroll position
 * cross-fades the two bars. JavaScript bridge calls are posted to the main thread, and back
 * presses go through popups, registered listeners, history and then the activity stack.
 */
package com.draravan.m.feature.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.common.App;
import com.draravan.m.common.ConfigUtils;
import com.draravan.m.common.base.ZZCCordovaActivity;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.m.feature.home.SinglePureWebviewActivity;
import com.draravan.m.feature.locale.LanguageSelector;
import com.draravan.m.feature.locale.lang.LocaleHelper;
import com.draravan.m.feature.topbar.PageScrollState;
import com.draravan.m.feature.topbar.RightBarPopover;
import com.draravan.m.feature.topbar.RightBarPopoverEvent;
import com.draravan.m.lib.R;
import com.draravan.m.model.NetworkEvent;
import com.draravan.m.model.PageCommunication;
import com.draravan.m.model.VisibilityEvent;
import com.draravan.m.model.WebStatus;
import com.draravan.m.monitor.PerformanceMonitor;
import com.draravan.m.network.NetErrorPage;
import com.draravan.mobile.util.AppLinkRouter;
import com.draravan.mobile.util.AppUtils;
import com.draravan.mobile.util.JsBridgeUtil;
import com.draravan.mobile.util.LocaleUtils;
import com.draravan.mobile.util.NetworkUtils;
import com.draravan.m.view.CarLoadingPage;
import com.draravan.m.view.dialog.MessageDialog2;
import com.app.common.util.ActivityAnimUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.ClipboardUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.NetworkUtil;
import com.app.common.util.ToastUtil;
import com.app.common.util.ViewUtils;
import com.calneno.common.util.image.BitmapUtil;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.view.XSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.model.IPInfo;
import org.apache.cordova.plugin.RentCarPlugin;
import org.apache.cordova.plugin.TopbarPlugin;
import org.apache.cordova.plugin.VisibilityChangedPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.tool.WebViewHelper;
import org.apache.cordova.tool.WebViewLoadMonitor;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.CookieUtils;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener, WebView scroll listener, JavaScript bridge target,
 * download listener, WebView event listener and error page listener, so all of these callbacks end
 * up in the methods below.
 */
public class BrowserActivity extends ZZCCordovaActivity implements View.OnClickListener,
        XSystemWebView.OnScrollChangeListener,
        BrowserJavascriptInterface,
        DownloadListener,
        BrowserWebViewClient.WebViewEventListener,
        NetErrorPage.ErrorPageListener {

    protected XSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onCreate when the app language is "ar". It then keeps the transparent bar hidden in
     * setTopbarAlpha, flips the progress bar horizontally and mirrors the car loading page.
     */
    protected boolean isMirrored = false;
    protected WebViewHelper webViewHelper;
    private String pageUrl;
    private AlertDialog dialog;
    private ViewGroup contentLayout;
    /**
     * 0 by default and 1 when the launch URL asks to remove the previous page. finishPreviousPage
     * sets it to -1 after the first check, so the previous activity is closed at most once.
     */
    private int backStep;
    /**
     * Taken from the launch URL. onPageResume reloads on return only when this is true and the
     * page has finished loading.
     */
    private boolean shouldRefreshOnResume;
    /**
     * True when the launch URL asks for the car loading page. While it is set, onProgressChanged
     * leaves the progress bar alone.
     */
    private boolean isCarLoading;
    private WebViewLoadMonitor loadMonitor;

    private View rootLayout;
    private ViewGroup webViewLayout;
    private NetErrorPage errorPage;
    private XSystemWebView webView;
    private TopbarCombination topbarCombination;
    private TopbarStyle topbarStyle;
    private PageScrollState scrollState;

    private ViewGroup topbarProgressLayout;
    private TextView topbarProgressText;
    private ViewGroup topbarLayout;
    private View statusBarView;
    private ViewGroup transparentTopbarLayout;
    private boolean transparentTopbar;  // 透明导航栏是否激活
    private boolean statusBarInitialized; // 是否主动设置过状态栏
    private boolean statusBarLight;  // 状态栏是否默认浅色前景
    private ViewGroup titleLayout;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView backButton;  // 后退按钮
    private TextView backText;
    private ImageView rightButton;
    private ViewGroup rightLayout;
    private ViewGroup rentCarLayout;
    private ImageView backButtonTransparent;
    private ImageView rightButtonTransparent;
    private ViewGroup loadingLayout;
    private ProgressBar progressBar;

    private BrowserModel model;
    private boolean topbarReady;
    /**
     * Tracks the last value passed to setTopbarVisible, so the scroll-state observer forces the
     * bar visible only once.
     */
    private boolean topbarVisible;
    private String pageTitle;
    private RightBarPopover topbarMenu;
    /**
     * 1 shows only the fixed bar and 0 shows only the transparent bar. Values in between show
     * both, cross-faded by setTopbarAlpha. updateRightIconLevel also reads it to pick which right
     * button is visible.
     */
    private float topbarAlpha = 1f;
    private FileChooserFacade fileChooserFacade;

    /**
     * Message codes for ActivityHandler. JavaScript bridge calls post them so their work runs on
     * the main thread.
     */
    public static final int SETMBROWSERTITLE = 1111;
    public static final int SAVEORDERPIC = 1122;
    /**
     * Created during activity construction, so it is bound to the main looper. Bridge methods use
     * it to leave the JavaScript thread.
     */
    private Handler messageHandler = new ActivityHandler(this);
    /**
     * Per-URL back-button listeners registered by shouldInterceptBackButton. The map is created
     * lazily on the first registration.
     */
    private ArrayMap<String, GoPageEvent> pageEvents;
    private WebView popupWebView;  // window.open 产生的弹窗 WebView

    /**
     * Holds the activity only weakly, so messages still queued do not keep a finished activity
     * alive.
     */
    static class ActivityHandler extends Handler {

        WeakReference<BrowserActivity> activityRef;

        ActivityHandler(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowserActivity activity = activityRef.get();
            switch (msg.what) {
                // A title set from JavaScript goes through the same path as a title received by
                // the WebView.
                case SETMBROWSERTITLE: // 设置title
                    String title = (String) msg.obj;
                    activity.onReceivedTitle(title);
                    break;
                case SAVEORDERPIC: // 保存提车单图片
                    handleSaveMessage(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used only when the instance is a SinglePureWebviewActivity: a second back press within 2000
     * ms of this time finishes it.
     */
    private long lastBackPressTime = 0;  //按两次返回键退出APP的时间

    /**
     * Builds the launch intent. For two specific host or path patterns, "ERCAppArg=topBar_Remove"
     * is appended with "?" or "&", depending on whether a query already exists. Under Arabic the
     * URL is then also run through appendTopbarArgs.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        if (url.contains("freedom.travelguide.example") || url.contains("maps.travelguide.example/c/p/")) {
            url += (url.contains("?") ? "&" : "?") + "ERCAppArg=topBar_Remove";
        }
        intent.putExtra("param_url", LocaleUtils.getLanguage().equals("ar") ?
                appendTopbarArgs(url) : url);
        return intent;
    }

    /**
     * Adds the flags that remove the top bar, start the WebView below the status bar and hide the
     * back button. Example: "a?b=1" becomes
     * "a?b=1&ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn", and an existing
     * "ERCAppArg=x" becomes "ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn,x".
     */
    protected static String appendTopbarArgs(String url) {
        if (url.toLowerCase().contains("ercapparg")) {
            return url.replace("ERCAppArg=",
                    "ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn,");
        }
        if (url.contains("?")) {
            return url + "&ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn";
        }
        return url + "?ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn";
    }

    /**
     * Returns false when there are no extras or the URL is empty, and onCreate then finishes
     * without inflating anything. On success it also derives the resume-refresh and previous-page
     * flags from the URL.
     */
    protected boolean parseIntentUrl() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            pageUrl = args.getString("param_url");
            if (TextUtils.isEmpty(pageUrl)) {
                return false;
            }
            shouldRefreshOnResume = AppUrlUtils.shouldRefreshOnResume(pageUrl);
            if (AppUrlUtils.shouldRemovePreviousPage(pageUrl)) {
                backStep = 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale before any resources are resolved, so strings
        // and layout direction follow the chosen language.
        super.attachBaseContext(LocaleHelper.Companion.getInstance().applyAppLocale(newBase));
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Also serves as the "page has finished loading" gate: reloads, resume refreshes and
        // injected JavaScript all check it first.
        return this.webViewHelper != null && this.webViewHelper.isLoadFinished();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (LocaleUtils.getLanguage().equals("ar")) {
            isMirrored = true;
        }
        // The locale is applied before super.onCreate so that views created by the base class
        // already use it.
        LocaleHelper.Companion.getInstance().applyAppLocale(this);
        super.onCreate(savedInstanceState);
        if (!parseIntentUrl()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_browser);
        // Captured before initViews, because initStatusBar calls updateStatusBarColor, which reads
        // statusBarLight.
        statusBarLight = AppUtils.adjustStatusBar(this);
        initViews();
        initViewModel();
        // Runs after initViews because it needs the inflated transparent bar and progress bar.
        if (isMirrored) {
            transparentTopbarLayout.setVisibility(View.GONE);
            progressBar.setScaleX(-1f);
            CarLoadingPage.setViewMirror(this);
        }
    }

	@SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        loadingLayout = findViewById(R.id.loadingLayout);

        topbarProgressLayout = findViewById(R.id.vg_topbar_progress);
        topbarProgressText = findViewById(R.id.tv_topbar_progress);

        rootLayout = findViewById(R.id.root_layout);
        // Adds the navigation bar inset as the root's bottom margin, keeps the other margins and
        // returns the insets unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets navigationinsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (mlp != null) {
                mlp.setMargins(
                        mlp.leftMargin,
                        mlp.topMargin,
                        mlp.rightMargin,
                        navigationinsets.bottom
                );
                v.setLayoutParams(mlp);
            }
            return insets;
        });
        contentLayout = findViewById(R.id.rl_browser_content);  // 内容区域
        webViewLayout = findViewById(R.id.cordova_webview_layout);  // 容纳WebView的容器
        errorPage = findViewById(R.id.netErrorLayout);
        errorPage.setOnErrorPageListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefreshLayout.setEnabled(false); // 禁止下拉刷新
        topbarLayout = findViewById(R.id.topbarLayout); // 固定导航栏
        topbarReady = true;
        statusBarView = findViewById(R.id.statusBarV);
        initStatusBar();
        titleLayout = findViewById(R.id.titleLayout);
        titleText = findViewById(R.id.topbarTitleTv);
        subtitleText = findViewById(R.id.tv_topbar_subtitle);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        backText = findViewById(R.id.tv_back);
        backText.setOnClickListener(this);
        rightButton = findViewById(R.id.iv_topbar_right);
        rightButton.setOnClickListener(this);
        rightLayout = findViewById(R.id.vg_topbar_right);
        rentCarLayout = findViewById(R.id.view_topabar_rent_car);


        transparentTopbarLayout = findViewById(R.id.topbarLayoutTransparent); // 透明导航栏
        transparentTopbar = true;
        backButtonTransparent = findViewById(R.id.iv_back_transparent);
        backButtonTransparent.setOnClickListener(this);
        rightButtonTransparent = findViewById(R.id.iv_topbar_right_transparent);
        rightButtonTransparent.setOnClickListener(this);
        applyLaunchSettings();

        initWebView();
        showLoadingView();
        updateRightIconLevel();
        // Holding the title for 2000 ms copies the WebView's current URL to the clipboard.
        // Returning false leaves the event unconsumed.
        ViewUtils.setOnLongPressListener(titleLayout, 2000, v -> {
            String copyUrl = webView.getUrl();
            ClipboardUtils.copyTextWithToast(copyUrl, "Link copied.");
            return false;
        });

        AppUtils.attachFunTestEntrance(titleLayout);
    }

    private void initViewModel() {
        // Two observers. Style values repaint the top bar, and scroll-state events decide whether
        // the main WebView fades the bar while it scrolls.
        model = ViewModelProviders.of(this).get(BrowserModel.class);
        model.topbarStyleValue().observe(this, value -> {
            int rightLayoutId = R.id.vg_topbar_right;
            // 只刷新右侧按钮颜色
            if (String.valueOf(rightLayoutId).equalsIgnoreCase(value)) {
                tintTopbarIcons(topbarStyle == null ? null : topbarStyle.iconTint);
                return;
            }
            if (topbarStyle == null) {
                topbarStyle = new TopbarStyle();
            }
            // The style object is created on first use and then mutated in place, so
            // applyTopbarStyle always reads the latest value.
            topbarStyle.styleValue = value;
            applyTopbarStyle();
        });
        model.scrollStateEvent().observe(this, state -> {
            // Applies the event's title and makes the bar visible before it adjusts the content
            // margin.
            if (state != null && state.getCordovaWebView() != null) {
                View view = state.getCordovaWebView().getView();
                if (view != null) {
                    onReceivedTitle(state.getTitle());
                    if (!topbarVisible) {
                        setTopbarVisible(true);
                    }
                    ConstraintLayout.LayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                    // For another web view, the content is pushed below status bar height plus top
                    // bar height, but only while no main-view fade is active.
                    if (view != webView) {
                        if (scrollState == null) {
                            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
                                    + getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
                        }
                    } else {
                        // 主WebView随滚动渐变导航栏
                        layoutParams.topMargin = 0;
                        // For the main WebView the content starts under the bar at margin 0. The
                        // fade is capped at fully opaque, the starting alpha comes from the
                        // current scroll, and scroll callbacks are wired to onScrollChange.
                        state.setMaxAlpha(1f);
                        scrollState = state;
                        topbarAlpha = computeScrollAlpha(view.getScrollY(), state);
                        webView.setOnScrollChangeListener(this);
                        applyScrollAlpha();
                    }
                }
            }
        });
    }

    /**
     * Derives every launch-time chrome choice from pageUrl: car loading page, bar combination,
     * back and right buttons, rent-car counter, bar style and transparent back icon.
     */
    private void applyLaunchSettings() {
        isCarLoading = AppLinkRouter.isCarLoading(pageUrl);
        if (isCarLoading) {
            CarLoadingPage.show(this);
        }

        TopbarCombination topbarCombination = AppUrlUtils.topbarCombination(pageUrl);
        // Visibility state 0 is the initial, not-yet-loaded state. Only state 4 is treated as
        // loaded by updateTopbarVisibility.
        updateTopbarCombination(topbarCombination, 0);

        // 设置后退按钮
        if (AppUrlUtils.shouldHideBackBtn(pageUrl)) {
            backButton.setVisibility(View.INVISIBLE);
        }
        // 右侧按钮
        if (!ConfigUtils.isTopbarRightEnabled() || !ConfigUtils.isTopbarRightSupported()) {
            rightLayout.setVisibility(View.INVISIBLE);
        }

        int rentCarCount = AppLinkRouter.getTopBarStyle(pageUrl);
        // A positive count is shown in the rent-car view. Zero or less leaves that view as
        // inflated.
        if (rentCarCount > 0) {
            RentCarPlugin.updateText(rentCarLayout, rentCarCount, null);
        }

        // A blue-bar URL gets the default style at once. Otherwise only the rent-car tint is
        // refreshed, and it falls back to light because topbarStyle is still null.
        if (AppLinkRouter.isBlueTopBar(pageUrl)) {
            topbarStyle = new TopbarStyle();
            topbarStyle.styleValue = TopbarStyle.defaultStyleValue();
            applyTopbarStyle();
        } else {
            updateRentCarTint();
        }
        //透明导航
        int style = AppLinkRouter.getIconStyle(pageUrl);
        // Style 1 selects the white back icon and 2 the dark one. Any other value keeps the icon
        // from the layout.
        switch (style) {
            case 1:
                backButtonTransparent.setImageResource(R.drawable.selector_icon_back_white);
                break;
            case 2:
                backButtonTransparent.setImageResource(R.drawable.selector_icon_back);
                break;
        }
    }

    // 初始化状态栏
    private void initStatusBar() {
        // Makes the system status bar transparent and paints statusBarView instead, at the exact
        // status bar height. The tag records that this was done.
        StatusBarUtils.setTransparent(this, null);
        statusBarInitialized = true;
        statusBarView.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext());
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setTag(R.id.statusBarV, statusBarInitialized);
        updateStatusBarColor();
    }

    /**
     * Copies the fixed bar's background onto the status bar strip. Example: on a dark status bar,
     * a plain color that fails the lightness test at threshold 60 is blended with alpha 70, while
     * a light color is copied unchanged.
     */
    private void updateStatusBarColor() {
        if (!statusBarInitialized) {
            return;
        }
        Drawable background = topbarLayout.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            int statusColor = !statusBarLight && !StatusBarUtils.isLightColor(color, 60)
                    ? StatusBarUtils.blendAlpha(color, 70) : color;
            statusBarView.setBackgroundColor(statusColor);
            return;
        }
        // A non-color background is duplicated through its constant state, so the two views do not
        // share one Drawable instance. If no copy can be made, the original is used.
        if (background != null && background.getConstantState() != null) {
            Drawable copy = background.getConstantState().newDrawable();
            if (copy != null) {
                background = copy;
            }
        }
        statusBarView.setBackground(background);
    }

    // 初始化WebView
    private void initWebView() {
        // Only configures the main WebView, its clients, the Cordova view and the loader. The page
        // load itself starts later in onAttachedToWindow.
        webView = findViewById(R.id.cordova_webview);
        configureWebView(webView);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_page));

        webView.setDrawingCacheEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

        addBridgeInterface(webView, this);

        // The engine wraps this same WebView, and both clients are built on it. The chrome client
        // below overrides window creation, progress, title and file choosing.
        SystemWebViewEngine engine = new SystemWebViewEngine(webView, this.preferences);
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(this, engine);
        webViewClient.setEventListener(this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this, engine) {

            // The WebView progress seen at the last accepted update. A drop below it signals that
            // a new navigation has started.
            int lastProgress;

            // Handles window.open by adding a full-size popup WebView over the grandparent of the
            // main WebView. It is configured like the main view, handed back through the
            // WebViewTransport and sent with sendToTarget, and returning true reports that the
            // window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {
                popupWebView = new WebView(view.getContext());
                popupWebView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((ViewGroup) ((ViewGroup) view.getParent()).getParent()).addView(popupWebView);
                initPopupWebView(BrowserActivity.this, popupWebView);
                // 禁止从这个弹窗再打开新窗口
                popupWebView.getSettings().setSupportMultipleWindows(false);
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                        try {
                            Uri uri = Uri.parse(url);
                            String host = uri.getHost();
                            host = host != null ? host.toLowerCase() : host;
                            if (url.startsWith("geo:") || host.matches("([-_a-zA-Z0-9]+\\.){1,3}(carhire|rentalapp)\\.(com|cn)\\.example")) {
                                BrowserActivity.this.onNewPage(url);
                                BrowserActivity.closePopupWebView(BrowserActivity.this);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                popupWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        // 强制关闭
                        BrowserActivity.closePopupWebView(BrowserActivity.this);
                    }
                });
                SensorsTracker.getInstance().showWebView(popupWebView);

                // The transport must receive the new WebView before the message is sent, or the
                // opener never gets the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar visibility is recomputed: state 4 for a loaded page, and -1 when
                // there is no helper or it is in error, which keeps the bar from fading by scroll.
                if (newProgress == 100) {
                    updateTopbarVisibility(webViewHelper == null || webViewHelper.isError() ? -1 : 4);
                }
                // Updates happen only while the bar is enabled, the app version is not negative
                // and no car loading page is shown.
                if (progressBar != null && progressBar.isEnabled()
                        && AppUtils.getAppVersion() >= 0 && !isCarLoading) {
                    // The bar advances when it is behind, or when the WebView's progress has
                    // fallen below the last seen value because a new load began.
                    if (progressBar.getProgress() < newProgress || view.getProgress() < lastProgress) {
                        lastProgress = view.getProgress();
                        // The shown value never goes below 20 or below the bar's current progress.
                        // Example: report 10 with bar 0 shows 20, and report 50 with bar 60 stays
                        // 60.
                        newProgress = Math.max(Math.max(newProgress, 20), progressBar.getProgress());
                        if (newProgress == 100) {
                            float alpha1 = progressBar.getAlpha();
                            if (alpha1 == 1.0f && progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setProgress(newProgress);
                                // Disabling the bar blocks further updates until
                                // setLoadFinished(false) enables it again for the next load.
                                progressBar.setEnabled(false);
                                ObjectAnimator animator = ObjectAnimator
                                        .ofFloat(progressBar, "alpha", alpha1, 0f)
                                        .setDuration(500);
                                // After the 500 ms fade the bar is hidden and reset to full alpha
                                // and zero progress, ready for the next load.
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        progressBar.setVisibility(View.GONE);
                                        progressBar.setAlpha(1f);
                                        progressBar.setProgress(0);
                                    }
                                });
                                animator.start();
                            }
                        } else {
                            progressBar.setProgress(newProgress);
                            progressBar.setAlpha(1f);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title that contains "http" is treated as a URL rather than a real title and is
                // blanked.
                if (title != null && title.contains("http")) {
                    title = "";
                }
                BrowserActivity.this.onReceivedTitle(title);
                BrowserActivity.this.hideLoadingView(view);
                final String url = view.getUrl();
                // pageTitle is already updated here: this callback runs on the UI thread, so the
                // runOnUiThread inside onReceivedTitle executes immediately.
                App.getInstance().putTitle(url, pageTitle);
            }

            @Override
            @RequiresApi(api = 21)
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uploadFile,
                                             final FileChooserParams params) {

                // The chooser is declined when the page gives no accept types. Otherwise only the
                // first accept type is passed to the facade.
                if (params == null || params.getAcceptTypes() == null || params.getAcceptTypes().length == 0) {
                    return false;
                }
                String acceptType = params.getAcceptTypes()[0];
                getFileChooserFacade().showFileChooser(acceptType,
                        params.isCaptureEnabled(), true,
                        uploadFile);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                getFileChooserFacade().openFileChooser(acceptType,
                        !TextUtils.isEmpty(capture),
                        true,
                        uploadFile);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Plugins
        CordovaWebView cordovaWebView = new CordovaWebViewImpl(engine);
        cordovaWebView.init(this.cordovaInterface, this.pluginEntries, this.preferences);
        this.appView = cordovaWebView;

        // WebViewHelper & WebViewLoader
        WebViewHelper loader = new WebViewHelper(this, webView);
        loader.setRootLayout(webViewLayout);
        loader.setLoadingLayout(loadingLayout);
        loader.setSwipeRefreshLayout(swipeRefreshLayout);
        loader.setCordovaWebView(cordovaWebView);
        loader.setWebViewClient(webViewClient);
        loader.setWebChromeClient(webChromeClient);
        loader.setUrl(pageUrl)
                .setIndex(0)
                .setWaitTime(2000);
        this.webViewHelper = loader;

        loadMonitor = new WebViewLoadMonitor();
    }

    private static void initPopupWebView(BrowserActivity activity, WebView webView) {
        activity.configureWebView(webView);
    }

    /**
     * Shared by the main WebView and popups: DOM storage, wide viewport, fixed 100% text zoom,
     * multiple windows, third-party cookies and a per-WebView user agent. File URLs get no
     * cross-file or universal access.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);  // 固定文字缩放比例
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUserAgentString(App.getInstance().getUserAgentFor(webView));
        // The cache mode is chosen once, at configuration time. Offline it prefers cached copies,
        // and a later reconnect does not change it.
        if (NetworkUtil.isAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieUtils.setAcceptThirdPartyCookies(webView, true);

        // This is a static switch and affects every WebView in the process, not only this one.
        WebView.enableSlowWholeDocumentDraw();
        webSettings.setJavaScriptEnabled(true);
        webView.setDownloadListener(new BrowserDownloadListener(this));

        AdjustBridge.setApplicationContext(getApplication());
        AdjustBridge.setWebView(webView);
    }

    @Override
    public View getLoadingView() {
        // A loading layout is handed out only when the app version is 0 or less.
        return AppUtils.getAppVersion() > 0 ? null : loadingLayout;
    }

    @Override
    public void setLoadFinished(WebView webView, boolean loadFinished) {
        if (webView == null) {
            return;
        }
        if (webViewHelper != null) {
            webViewHelper.setLoadFinished(loadFinished);
        }
        if (!loadFinished) {
            progressBar.setEnabled(true);
        }
    }

    @Override
    public XSwipeRefreshLayout getRefreshLayout(WebView v) {
        return webViewHelper != null ? webViewHelper.getRefreshLayout() : null;
    }

    // 记录需要拦截返回键的页面
    public void shouldInterceptBackButton(GoPageEvent event) {
        if (event != null && TextUtils.equals(event.getAction(), "listen_backbutton")) {
            if (pageEvents == null) {
                pageEvents = new ArrayMap<>();
            }
            pageEvents.put(event.getUrl(), event);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (detachPopupWebView()) {
                return;
            }
            if (pageEvents != null && !pageEvents.isEmpty()) {
                // The lookup uses the exact current URL, so a listener fires only on the page that
                // registered it.
                GoPageEvent pageEvent = pageEvents.get(webView.getUrl());
                if (pageEvent != null && pageEvent.getPlugin().onBackPressed()) {
                    return;
                }
            }
            if (AppUrlUtils.backToPreviousPageIgnoreHistory(pageUrl)) {
                super.onBackPressed();
                return;
            }

            final WebBackForwardList currentList = webView.copyBackForwardList();
            // Walks back until the first network URL that is not a WeChat H5 pay page. Example: at
            // index 5, item 4 is about:blank and item 3 is https, so goBackOrForward(-2) is used.
            for (int i = -1; webView.canGoBackOrForward(i); --i) {
                final String url = currentList.getItemAtIndex(currentList.getCurrentIndex() + i).getUrl();
                if (URLUtil.isNetworkUrl(url) && !WXH5PayHandler.isWXH5Pay(url)) {
                    webView.goBackOrForward(i);
                    return;
                }
            }
            String url = webView.getUrl();
            // Pages opened with "link_from" finish every activity that App tracks, this one
            // included.
            if (!TextUtils.isEmpty(url) && url.contains("link_from")) {
                List<Activity> mActivities = App.getInstance().getActivities();
                for (int i = 0; i < mActivities.size(); i++) {
                    mActivities.get(i).finish();
                }
                return;
            }
        }

        if (getClass().equals(SinglePureWebviewActivity.class)) {
            // The first press only shows the exit toast and records the time. A press within 2000
            // ms finishes.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.showText(getString(R.string.msg_exit_app, getString(R.string.app_name_no_tail)));
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents flagged "isFromeGoBackPagePlugin" are ignored. Any other intent opens its
        // "param_url" through onNewPage.
        if (intent != null && !intent.getBooleanExtra("isFromeGoBackPagePlugin", false)) {
            onNewPage(intent.getStringExtra("param_url"));
        }
    }

    /** 移除 window.open 产生的弹窗 */
    private boolean detachPopupWebView() {
        // Returns true only when a popup existed, which lets onBackPressed consume the press.
        if (popupWebView != null) {
            ViewParent parent = popupWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(popupWebView);
            }
            popupWebView = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static entry point for the popup's anonymous clients.
     */
    static boolean closePopupWebView(BrowserActivity activity) {
        return activity.detachPopupWebView();
    }

    @Override
    protected void onPageResume(boolean newEvent) {
        super.onPageResume(newEvent);
        if (!newEvent) {
            onVisibilityChanged(true);
            if (shouldRefreshOnResume && isSwipeBackEnabled()) {
                reloadWebView();
            }
        }
    }

    @Override
    public void onNewPage(String url) {
        if (url == null) {
            return;
        }
        hideLoadingView(webView);

        // 阿拉伯语语言，打开对应语言首页
        if (LocaleUtils.getLanguage().equals("ar")) {
            if (url.equals("https://m-ar.rentalapp.com.example/")
                    || url.equals("https://m-ar.rentalapp.cn.example/")
                    || url.equals("https://m.rentalapp.com.example/")) {
                Intent intent = new Intent(this, SinglePureWebviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        }

        Uri uri = Uri.parse(url);
        // A "_app_lng_" parameter with a language other than "ar" switches the language and stops.
        // LanguageSwitchCallback then opens home. Any other URL is routed by AppLinkRouter.
        for (String name : uri.getQueryParameterNames()) {
            if("_app_lng_".equals(name)) {
                String toLanguage = uri.getQueryParameter(name);
                if(toLanguage!=null && !"ar".equals(toLanguage)) {
                    LanguageSelector.switchLanguageByCode(toLanguage, new LanguageSwitchCallback(this));
                    return;
                }
            }
        }

        boolean ar = LocaleUtils.getLanguage().equals("ar");
        AppLinkRouter.openLinkOrIntent(this, url, !ar);
    }

    // 提车单特殊处理
    static void handleSaveMessage(BrowserActivity activity) {
        activity.showOrderPictureResult();
    }

    /**
     * Saves an image of the Cordova view's WebView under a fixed name and shows a success or
     * failure toast from the returned boolean.
     */
    private void showOrderPictureResult() {
        String msg;
        if (BitmapUtil.saveWebViewImage(((WebView) appView.getView()), "示例出行提车单")) {
            msg = "提车单已保存到系统图库";
        } else {
            msg = "保存提车单失败, 请重试";
        }
        ToastUtil.show(msg);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        // make sure the webView is visible
        if (!webViewHelper.isError()) {
            webView.setVisibility(View.VISIBLE);
            setWebViewError(webView, View.GONE);
            loadMonitor.onPageInteractive(webView, url);
        }
        onReceivedTitle(pageTitle);

        if (webView != this.appView.getView()) {
            webView.onPause();
        }
        WebViewLoaderQueue.getInstance().popAndLoadUrl();

        // 隐藏汽车加载页
        CarLoadingPage.hide(this);
    }

    @Override
    public void onPageStarted(WebView webView, String url, String title) {
        if (TextUtils.isEmpty(title)) {
            showLoadingView();
        } else {
            onReceivedTitle(title);
        }

        setWebViewError(webView, View.GONE);
        loadMonitor.onPageStarted(webView, url);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
        loadMonitor.onReceivedHttpError(webView, request, error);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String url) {
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            this.onReceivedError(webView, errorCode, description, url);
        }
        // 隐藏汽车加载页
        CarLoadingPage.hide(this);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            WebStatus status = webViewHelper.webStatus;
            if (status == null || status.isLoading()) {
                webView.stopLoading();
                setWebViewError(webView, View.VISIBLE);
            }
        } else {
            setWebViewError(view, View.VISIBLE);
        }
        this.loadMonitor.onReceivedError(view, errorCode, description, failingUrl);
    }

    // visibility 为 VISIBLE 时显示错误页，否则隐藏
    private void setWebViewError(WebView webView, int visibility) {
        // The error page, progress bar and car loading page change only for the main WebView. Any
        // failing view still advances the loader queue, and the helper's error flag follows
        // visibility for every view.
        if (visibility == View.VISIBLE) {
            if (webView == this.webView) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                errorPage.setVisibility(View.VISIBLE); // 显示
                // 隐藏汽车加载页
                CarLoadingPage.hide(this);
            }
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        } else if (webView == this.webView) {
            errorPage.setVisibility(View.GONE);
        }

        if (webViewHelper != null) {
            webViewHelper.setError(visibility == View.VISIBLE);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.iv_topbar_right || vid == R.id.iv_topbar_right_transparent) {
            Object jsonStr = webView.getTag(R.id.iv_topbar_right);
            String itemsJsonStr = jsonStr != null ? jsonStr.toString() : TopbarPlugin.getItemsJsonStr(cordovaInterface);
            if (TextUtils.isEmpty(itemsJsonStr)) {
                AppLinkRouter.openLink(this, AppLinkRouter.buildNativeUrl("home"));
            } else {
                if (topbarMenu == null) {
                    topbarMenu = new RightBarPopover(this);
                }
                topbarMenu.setPageUrl(pageUrl).setItems(itemsJsonStr).showAt(view);
            }
        } else if(vid == R.id.iv_back || vid == R.id.tv_back || vid == R.id.iv_back_transparent) {
            cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(view);
            onBackPressed();
        }
    }

    @Override
    public void onReload(View view) {
        if (webViewHelper != null) {
            showLoadingView();
            webViewHelper.load(true);
        }
    }

    /**
     * Closes the activity that App returns for index -1 at most once. Example: with backStep 0 and
     * a current URL that asks for removal, it finishes that activity unless it is home and returns
     * true. Any other path returns false.
     */
    private boolean finishPreviousPage() {
        switch (backStep) {
            case -1:
                return false;
            case 0:
                if (!AppUrlUtils.shouldRemovePreviousPage(webView.getUrl())) {
                    backStep = -1;
                    return false;
                }
                backStep = -1;
                break;
            case 1:
                backStep = -1;
                break;
            default:
                break;
        }
        Activity activity = App.getInstance().getActivity(-1);
        if (activity != null && !HomeNavigator.isHomeActivity(activity)) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void hideLoadingView(WebView view) {
        if (webViewHelper != null) {
            webViewHelper.setLoadFinished(true);
            View loadingLayout = webViewHelper.getLoadingLayout();
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            LOG.d("HomeLoadingLayout", "hideProgressDialog");

            SwipeRefreshLayout refreshLayout = webViewHelper.getRefreshLayout();
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            topbarProgressLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        // Nothing is hidden or shown while the rent-car view is visible. The loading layouts
        // appear only for app version 0 or less, but the title is hidden in every other case.
        if (rentCarLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (AppUtils.getAppVersion() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            topbarProgressLayout.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.GONE);
    }

    public void onReceivedTitle(String title) {
        // Runs on the UI thread because titles also arrive from the WebView and bridge callbacks.
        runOnUiThread(() -> {
            topbarProgressLayout.setVisibility(View.GONE);
            if(rentCarLayout.getVisibility()!=View.VISIBLE) {
                titleLayout.setVisibility(View.VISIBLE); // 顶部标题
            }
            // While the error page is shown, title, subtitle and pageTitle are cleared.
            if (errorPage.getVisibility() == View.VISIBLE) {
                pageTitle = "";
                titleText.setText("");
                subtitleText.setText(pageTitle);
                subtitleText.setVisibility(View.GONE);
            } else {
                // A true tag on titleText means the title was set natively, so its text is kept as
                // pageTitle and the subtitle is shown only if non-empty. Otherwise the page title
                // is used and the subtitle is cleared.
                Boolean hasdata = (Boolean) titleText.getTag(titleText.getId());
                if (hasdata != null && hasdata) {
                    pageTitle = titleText.getText().toString();
                    subtitleText.setVisibility(!TextUtils.isEmpty(subtitleText.getText()) ? View.VISIBLE : View.GONE);
                } else {
                    pageTitle = title;
                    subtitleText.setVisibility(View.GONE);
                    subtitleText.setText("");
                }

                // An empty title never overwrites text that is already shown.
                if (!TextUtils.isEmpty(pageTitle)) {
                    titleText.setText(pageTitle);
                }
            }
        });
    }

    /**
     * webViewStart 0 re-initializes the status bar and shows the bar, 1 shows it, and any other
     * value hides it. progressBar is first assigned here, since applyLaunchSettings calls this
     * before initWebView.
     */
    public void updateTopbarCombination(TopbarCombination combination, int visibilityState) {
        topbarCombination = combination;
        switch (combination.webViewStart) {
            case 0: // 从顶部开始
                initStatusBar();
                setTopbarVisible(true);
                break;
            case 1:
                setTopbarVisible(true);
                break;
            default:
                setTopbarVisible(false);
        }

        progressBar = findViewById(R.id.pb_loading_horizontal);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
        // When the progress bar is gone, its bottom margin fills the status bar height. Example:
        // status bar 72 px and bar 6 px give 66.
        layoutParams.goneBottomMargin = statusBarView.getLayoutParams().height - layoutParams.height;
        updateTopbarVisibility(visibilityState);
    }

    private void setTopbarVisible(boolean visible) {
        // Re-anchors the content only when the anchor actually changes, then requests layout 100
        // ms later. webViewStart 1 puts content below the status bar strip, other visible modes
        // put it at the parent top, and hiding puts it below the fixed bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        if (visible) {
            if (topbarCombination.webViewStart == 1) {
                if (layoutParams.topToBottom != R.id.statusBarV) {
                    layoutParams.topToBottom = R.id.statusBarV;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    contentLayout.postDelayed(() -> contentLayout.requestLayout(), 100);
                }
            } else {
                if (layoutParams.topToTop != ConstraintLayout.LayoutParams.PARENT_ID) {
                    layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    contentLayout.postDelayed(() -> contentLayout.requestLayout(), 100);
                }
            }
        } else {
            // Hiding the bar also clears scrollState, so onScrollChange stops fading.
            scrollState = null;  // 取消滚动渐变
            if (layoutParams.topToBottom != R.id.topbarLayout) {
                layoutParams.topToBottom = R.id.topbarLayout;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                contentLayout.postDelayed(() -> contentLayout.requestLayout(), 100);
            }
        }

        topbarVisible = visible;
    }

    private void updateTopbarVisibility(int state) {
        // The default mode keeps the bar opaque. Mode 1 turns fully transparent with the
        // transparent bar hidden once the page is loaded (state 4). Before that it shares mode 2:
        // alpha from the scroll position when loaded with a scroll state, and 0 otherwise.
        switch (topbarCombination.visibility) {
            default:
                topbarAlpha = 1f;
                applyScrollAlpha();
                break;
            case 1:
                if (state == 4) {
                    topbarAlpha = 0;
                    setTopbarAlpha(topbarAlpha);
                    transparentTopbarLayout.setVisibility(View.GONE);
                    break;
                }
                // 其余情况与 2 相同
            case 2:
                // state 为 4 时按页面滚动位置计算透明度
                if (state == 4 && scrollState != null && webView != null) {
                    topbarAlpha = computeScrollAlpha(webView.getScrollY(), scrollState);
                } else {
                    topbarAlpha = 0;
                }
                applyScrollAlpha();
                break;
        }
    }

    private void applyScrollAlpha() {
        setTopbarAlpha(topbarAlpha);
    }

    /**
     * Cross-fades the two bars. Example: alpha 0.3 gives the fixed bar 0.3 and the transparent bar
     * 0.7, both visible. At exactly 0 or 1 only one bar stays visible. The status strip stays
     * opaque for webViewStart 1, and mirrored layouts never show the transparent bar.
     */
    protected void setTopbarAlpha(float alpha) {
        topbarLayout.setAlpha(alpha);
        transparentTopbarLayout.setAlpha(1f - alpha);
        statusBarView.setAlpha(topbarCombination.webViewStart == 1 ? 1f : alpha);
        statusBarView.setVisibility(View.VISIBLE);
        if (alpha == 0) {
            topbarLayout.setVisibility(View.GONE);
            transparentTopbarLayout.setVisibility(View.VISIBLE);
        } else if (alpha == 1) {
            topbarLayout.setVisibility(View.VISIBLE);
            transparentTopbarLayout.setVisibility(View.GONE);
        } else {
            topbarLayout.setVisibility(View.VISIBLE);
            transparentTopbarLayout.setVisibility(View.VISIBLE);
        }

        if (isMirrored) {
            transparentTopbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 1 with no state. The offsets are in dp and converted to px. Example: start 0 and end
     * 100 dp at density 3 give 0 to 300 px, so scrollY 150 gives 0.5. Past the end the ratio is 1.
     * Both results are capped at the state's max alpha.
     */
    private float computeScrollAlpha(float scrollY, PageScrollState state) {
        if (state == null) {
            return 1f;
        }
        float start = DensityUtils.dp2px((float) state.getStartOffset());
        float stop = DensityUtils.dp2px((float) state.getEndOffset());
        float length = stop - start;
        if (scrollY <= start) {
            return 0f;
        } else if (scrollY <= stop) {
            float alpha = (scrollY - start) / length;
            return alpha > state.getMaxAlpha() ? state.getMaxAlpha() : alpha;
        } else {
            float alpha = (stop - start) / length;
            return alpha > state.getMaxAlpha() ? state.getMaxAlpha() : alpha;
        }
    }

    /**
     * Dark styles use white text and icons and dark status bar icons. Light styles use dark text
     * and icons, and setLightMode's result chooses plain white or white blended at 70. The status
     * bar color is set directly only when initStatusBar has not taken over. The strip, back
     * button, texts, right icons and rent-car view then follow.
     */
    private void applyTopbarStyle() {
        if (topbarStyle.isDark()) {
            topbarStyle.subtitleColor = Color.WHITE;
            topbarStyle.titleColor = Color.WHITE;
            topbarStyle.iconTint = ContextCompat.getColorStateList(this, R.color.selector_color_icon_white);
            StatusBarUtils.setLightMode(this, false);
            if (!statusBarInitialized) {
                StatusBarUtils.setColor(this, topbarStyle.backgroundColor, 0);
            }
        } else {
            topbarStyle.titleColor = ContextCompat.getColor(this, R.color.textColor_33);
            topbarStyle.subtitleColor = ContextCompat.getColor(this, R.color.textColor_84);
            topbarStyle.iconTint = ContextCompat.getColorStateList(this, R.color.selector_color_icon_black);
            boolean dark = StatusBarUtils.setLightMode(this, true);
            if (!statusBarInitialized) {
                if (dark) {
                    StatusBarUtils.setColor(this, Color.WHITE, 0);
                } else {
                    StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
                }
            }
        }
        topbarLayout.setBackgroundColor(topbarStyle.backgroundColor);
        updateStatusBarColor();
        ImageViewCompat.setImageTintMode(backButton, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(backButton, topbarStyle.iconTint);
        backText.setTextColor(topbarStyle.iconTint);
        titleText.setTextColor(topbarStyle.titleColor);
        subtitleText.setTextColor(topbarStyle.subtitleColor);
        topbarProgressText.setTextColor(topbarStyle.titleColor);
        tintTopbarIcons(topbarStyle.iconTint);
        updateRentCarTint();
    }

    private void updateRentCarTint() {
        // The light or dark choice reaches RentCarPlugin through a boolean tag on the view, keyed
        // by its own id.
        boolean white = topbarStyle != null && topbarStyle.isDark();
        rentCarLayout.setTag(rentCarLayout.getId(), white);
        RentCarPlugin.updateColor(rentCarLayout);
    }

    private void tintTopbarIcons(ColorStateList tintList) {
        // The standard right buttons are looked up again and switched by drawable level, not
        // tinted. Other image children are tinted, text children recolored, and a null tint leaves
        // them unchanged.
        int subCount = rightLayout.getChildCount();
        if (subCount > 0) {
            for (int i = 0; i < subCount; i++) {
                View right = rightLayout.getChildAt(i);
                if (right instanceof ImageView) {
                    if (right.getId() == R.id.iv_topbar_right
                            || right.getId() == R.id.iv_topbar_right_transparent) {
                        rightButton = findViewById(R.id.iv_topbar_right);
                        rightButtonTransparent = findViewById(R.id.iv_topbar_right_transparent);
                        updateRightIconLevel();
                    } else if (tintList != null) {
                        ImageViewCompat.setImageTintMode((ImageView) right, PorterDuff.Mode.SRC_IN);
                        ImageViewCompat.setImageTintList((ImageView) right, tintList);
                    }
                } else if (tintList != null && right instanceof TextView) {
                    ((TextView) right).setTextColor(tintList);
                }
            }
        }
    }

    private void updateRightIconLevel() {
        // Levels 0 and 1 are the normal icon and 2 and 3 the dark-style icon, always rounded down
        // to even. Example: level 3 with a light style becomes 1 and then 0, and level 0 with a
        // dark style becomes 2.
        if (rightButton == null || rightButton.getParent() == null) {
            return;
        }
        Drawable drawable = rightButton.getDrawable();
        if (drawable != null) {
            int level = drawable.getLevel();
            boolean transparentIcon = topbarStyle != null && topbarStyle.isDark();
            int iconState = level >= 2 ? 1 : 0;
            if (iconState != 0 && !transparentIcon) {
                level -= 2;
            } else if (iconState == 0 && transparentIcon) {
                level += 2;
            }
            drawable.setLevel(level % 2 == 1 ? level - 1 : level);
            // Only a fully opaque bar shows the normal right button. Otherwise the transparent
            // one, whose level is twice the URL's icon style, is shown.
            rightButton.setVisibility(topbarAlpha == 1f ? View.VISIBLE : View.GONE);
            if (rightButtonTransparent != null && (drawable = rightButtonTransparent.getDrawable()) != null) {
                drawable.setLevel(AppLinkRouter.getIconStyle(pageUrl) * 2);
                rightButtonTransparent.setVisibility(topbarAlpha == 1f ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fileChooserFacade != null) {
            fileChooserFacade.onActivityResult(requestCode, resultCode, intent);
        }
        if (model.chatInput != null) {
            model.chatInput.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public FileChooserFacade getFileChooserFacade() {
        // Created on first use against the main WebView, so both chooser callbacks share one
        // facade.
        if (fileChooserFacade == null) {
            fileChooserFacade = FileChooserFacade.create(this, webView);
        }
        return fileChooserFacade;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first page load starts here, once the window exists, and forces a fresh load through
        // the helper.
        reloadWebView();
    }

    private void reloadWebView() {
        if (webViewHelper != null) {
            webViewHelper.load(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    public void onVisibilityChanged(boolean visibility) {
        // Does nothing when no VisibilityChangedPlugin is registered on appView. The event carries
        // App's current pageState.
        VisibilityChangedPlugin plugin = BasePlugin.getInstance(this.appView, VisibilityChangedPlugin.class);
        if (plugin != null) {
            plugin.onVisibilityChanged(new VisibilityEvent(App.getInstance().pageState, null));
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any open dialog and drops this page from the shared loader queue before the
        // base class tears down.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (webViewHelper != null) {
            webViewHelper.getWebChromeClient().destroyLastDialog();
            WebViewLoaderQueue.getInstance().remove(webViewHelper);
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Result code 1011 is set for every finish path, and the exit transition runs after
        // super.finish.
        setResult(1011);
        super.finish();
        ActivityAnimUtils.finishTransition(this);
    }

    public final String getUrl() {
        return pageUrl;
    }

    public TopbarStyle topbarStyle() {
        return topbarStyle;
    }

    @Override
    public void onScrollChange(XSystemWebView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Fading is active only after a scroll-state event for the main WebView and until the bar
        // is hidden.
        if (scrollState == null) {
            return;
        }
        topbarAlpha = computeScrollAlpha(scrollY, scrollState);
        applyScrollAlpha();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageCommunication pageCommunication) {
        // Only "base_pageCommunication" events are handled, and their JavaScript runs only once
        // the page has loaded.
        if (!TextUtils.equals(pageCommunication.getAction(), "base_pageCommunication"))
            return;
        if (isSwipeBackEnabled()) {
            JSUtils.loadJavascript(this.webViewHelper.getWebView(), pageCommunication.getJsContent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // Matched on this activity's hash code, so only the addressed browser reacts. A page
        // reload waits for load completion, while JavaScript injection does not.
        if (event.hash == this.hashCode()) {
            if (event.shouldReloadPage()) {
                if (isSwipeBackEnabled()) {
                    reloadWebView();
                }
            } else if (event.shouldLoadJs()) {
                JSUtils.loadJavascript(webView, event.js);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyStateChanged(WebStatus webStatus) {
        // Ignores status for other activities or without a Cordova view. The stored status is what
        // timeout handling checks. While it is still loading, nothing else runs.
        if (webStatus.getCordovaWebView() == null || this != webStatus.getActivity())
            return;
        webViewHelper.webStatus = webStatus;
        if (webStatus.isLoading()) {
            return;
        }
        WebView webView = (WebView) webStatus.getCordovaWebView().getView();
        hideLoadingView(webView);
        if (webView == this.webView) {
            // For the main WebView a progress of 100 is replayed after 200 ms, which finishes the
            // bar fade and applies the loaded bar state.
            webView.postDelayed(() -> webViewHelper.getWebChromeClient().onProgressChanged(webViewHelper.getWebView(), 100), 200);
        }
        finishPreviousPage();

        loadMonitor.onPageInteractive(webView, webView.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLocationChanged(IPInfo ipInfo) {
        // Runs only with a non-empty script and a loaded page. The script is loaded as a URL and
        // "app:userLocationChange" is then dispatched.
        String url = JsBridgeUtil.getUserLocationJs(ipInfo);
        if (!TextUtils.isEmpty(url) && isSwipeBackEnabled()) {
            WebView webView = webViewHelper.getWebView();
            webView.loadUrl(url);
            JsBridgeUtil.dispatchEvent(webView, "app:userLocationChange", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetworkChanged(NetworkEvent event) {
        final String url = JsBridgeUtil.getNetworkStateJs();
        final String state = JsBridgeUtil.getNetworkEventName();
        runOnUiThread(() -> {
            if (isSwipeBackEnabled()) {
                WebView webView = webViewHelper.getWebView();
                webView.setNetworkAvailable(NetworkUtils.isConnected(AppContextHolder.getContext()));
                webView.loadUrl(url);
                JsBridgeUtil.dispatchEvent(webView, state, null);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setMBrowserTitle(String title) {
        Message message = new Message();
        message.what = SETMBROWSERTITLE;
        message.obj = title;
        messageHandler.sendMessage(message);
    }

    @Override
    @JavascriptInterface
    public void showMessageDialog(String title, String message) {
        // The message is rendered as HTML, and the confirm button only dismisses the dialog.
        runOnUiThread(() -> {
            MessageDialog2 dialog = new MessageDialog2(this);
            dialog.setTitle(title);
            dialog.setContent(Html.fromHtml(message));
            dialog.setConfirmButton(AppContextHolder.getContext().getString(
                    R.string.btn_known), view -> dialog.dismiss());
            dialog.show();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRightTopBarEvent(RightBarPopoverEvent event) {
        // Only events for this activity's Cordova view count. The items are stored on the WebView
        // under the right-button id, where onClick reads them first.
        if (event != null && event.getCordovaWebView() == appView) {
            webView.setTag(R.id.iv_topbar_right, event.getItemsJson());
        }
    }

    @Override
    @JavascriptInterface
    public void saveOrderPicture() {
        // Saving draws views, so the bridge only posts SAVEORDERPIC and the handler does the work
        // on the main thread.
        messageHandler.sendEmptyMessage(SAVEORDERPIC);
    }

    @Override
    @JavascriptInterface
    public void onMonitorLoadError(String ignored) {

    }

    @Override
    @JavascriptInterface
    public void onMonitorResourceTiming(String metrics) {
        // The raw metrics string from the page is passed on unchanged, together with the main
        // WebView.
        PerformanceMonitor.getInstance().reportResourceTiming(metrics, webView);
    }
}
