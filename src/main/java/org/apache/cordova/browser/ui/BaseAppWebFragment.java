/*
 * Base fragment hosting a Cordova web view controller, with screenshot sharing, a progress dialog,
 * file choosers and reload events, plus bridging app events into the page and load monitoring. It
 * registers with EventBus in onCreate and unregisters in onDestroy. It turns login, logout,
 * "back2app", network, location and page-communication events into JavaScript or page events,
 * mostly only while the controller reports the page as interactive. Loads requested before the
 * activity is created, or pages that failed, are marked in shouldLoadAgain and retried on resume
 * or when the fragment is shown. WebViewLoadMonitor receives page start, interactive and error
 * callbacks.
 */
package org.apache.cordova.browser.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.draravan.m.common.App;
import com.draravan.m.common.base.FragmentVisibility;
import com.draravan.feature.share.ScreenShotEvent;
import com.draravan.feature.share.ShareHandler;
import com.draravan.feature.share.ShareInfo;
import com.draravan.m.lib.R;
import com.draravan.m.model.Account;
import com.draravan.m.model.NetworkEvent;
import com.draravan.m.model.PageCommunication;
import com.draravan.m.monitor.PerformanceMonitor;
import com.draravan.m.tool.image.ScreenshotDetector;
import com.draravan.mobile.util.JsBridgeUtil;
import com.draravan.m.view.dialog.ProgressDialog;
import com.app.common.util.NetworkUtil;
import com.app.common.util.ActivityUtil;
import com.app.common.util.DensityUtils;
import com.app.common.util.ToastUtil;
import com.calneno.common.util.image.BitmapUtil;
import com.calneno.common.tool.ThreadUtils;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.ZZCWebClientCallback;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.model.IPInfo;
import org.apache.cordova.plugin.AccountPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.WebViewLoadMonitor;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppWebFragment<C extends BaseWebViewController> extends AppCordovaFragment<C> {
    protected BrowserInfo mBrowserInfo;
    private ZZCWebClientCallback mCallback;
    protected ProgressDialog mProgressDialog;
    /**
     * 分享截屏所用分享组件
     */
    protected ShareHandler mShareHandler;
    /**
     * Kept here and pushed to mWebViewLoader when it exists; a setUrl before the loader exists
     * only stores it.
     */
    protected String mUrl;
    /**
     * Created in onCreate; the page callbacks call it without a null check, so they depend on
     * onCreate having run first.
     */
    protected WebViewLoadMonitor mWebViewLoadMonitor;
    /**
     * Set by a deferred load or a load error, and read by onPageResume and onHiddenChanged to
     * retry loading.
     */
    protected boolean shouldLoadAgain;
    protected boolean loadImmediately = true;

    /**
     * Runs on the worker thread from onScreenShotEvent. The detector output is cropped with a 15
     * dp border, and the intermediate is recycled only when it is a separate object from the
     * cropped result still to be shared.
     */
    private void drawScreenShot(ScreenShotEvent event) {
        ScreenshotDetector detector = App.getInstance().getScreenshotDetector();
        if (event != null && detector != null) {
            Bitmap waterBitmap = detector.buildShareBitmap(event);
            Bitmap borderBitmap = detector.cropForScreen(waterBitmap, DensityUtils.dp2px(15.0F));
            if (waterBitmap != null && !waterBitmap.isRecycled() && waterBitmap != borderBitmap) {
                waterBitmap.recycle();
            }
            shareScreenShot(borderBitmap, borderBitmap, event.bitmap);
        }
    }

    private ZZCWebClientCallback getZZCWebClientCallback() {
        if (mCallback == null) {
            mCallback = new ZZCWebClientCallback((WebViewController) mCordovaController);
        }
        return mCallback;
    }

    private void shareScreenShot(Bitmap thumbBitmap, Bitmap posterBitmap, Bitmap originalBitmap) {
        // A null thumbnail opens no dialog. The ShareInfo poster is the thumbnail scaled to a 200
        // dp square, while the other bitmaps reach showTargetDialog unchanged.
        if (thumbBitmap == null) {
            return;
        }
        int posterSize = DensityUtils.dp2px(200.0F);
        Bitmap poster = BitmapUtil.scale(thumbBitmap, posterSize, posterSize);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setIconBitmap(thumbBitmap);
        shareInfo.setPosterBitmap(poster);
        shareInfo.setShareSource(getString(R.string.share_screenshot));

        // Dialog work is posted to the host activity's main thread. The old handler's dialog is
        // dismissed before being replaced, so only the newest handler gets results and intents.
        mActivity.runOnUiThread(() -> {
            if (mShareHandler != null) {
                mShareHandler.dismissDialog();
            }
            mShareHandler = new ShareHandler();
            mShareHandler.showTargetDialog(mActivity, shareInfo, posterBitmap, originalBitmap);
        });
    }

    /**
     * 检查网络
     */
    public boolean checkNetwork() {
        // Shows the network error toast itself; callers only act on false.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.network_error);
            return false;
        }
        return true;
    }

    /**
     * 创建进度框
     */
    protected ProgressDialog createProgressDialog() {
        return new ProgressDialog(mActivity);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 隐藏progressDialog
     */
    protected void hideProgressDialog() {
        // Dismisses only a showing dialog whose activity is still alive.
        if (isProgressDialogShowing() && ActivityUtil.isAlive(mActivity)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 是否登录
     */
    protected boolean isLogined() {
        return App.getInstance().getAccount().isLogined();
    }

    /**
     * 是否正在显示进度框
     */
    protected boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * js通道
     */
    public void jsTrigger(String actionName, String data) {
        // Nothing is sent before the controller exists.
        if (mCordovaController != null) {
            JsBridgeUtil.trigger(mCordovaController.getWebView(), actionName, data);
        }
    }

    /**
     * 加载
     */
    public void load(boolean lazy) {
        // Unlike the activity, a load also waits for isActivityCreated; until then only
        // shouldLoadAgain is set, and the lazy flag is not kept.
        if (isActivityCreated && mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.load(lazy);
        } else {
            shouldLoadAgain = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so results for intents prepared in startActivityForResult reach
        // the share handler.
        if (mShareHandler != null) {
            mShareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // Only the instance whose identity hash matches acts. A page reload wins over running the
        // event's JavaScript.
        if (event.hash != this.hashCode()) {
            return;
        }
        if (mCordovaController != null) {
            if (event.shouldReloadPage()) {
                mCordovaController.reload();
            } else if (event.shouldLoadJs()) {
                JSUtils.loadJavascript(mCordovaController.getWebView(), event.js);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is unconditional and pairs with the unregister at the end of
        // onDestroy.
        EventBus.getDefault().register(this);
        mWebViewLoadMonitor = new WebViewLoadMonitor();
    }

    @Override
    public void onDestroy() {
        // The share dialog closes before super.onDestroy and the progress dialog after it;
        // unregistering comes last, so events can still arrive during this teardown.
        if (mShareHandler != null) {
            mShareHandler.dismissDialog();
        }
        super.onDestroy();
        hideProgressDialog();
        if (mProgressDialog != null) {
            mProgressDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // FragmentVisibility is told first. When shown, a load that never ran or was marked for
        // retry is started lazily, "show" is reported and the queue advances; when hidden only
        // "hide" is reported.
        super.onHiddenChanged(hidden);
        FragmentVisibility.onHiddenChanged(this, hidden);
        if (!hidden) {
            if (mWebViewLoader != null) {
                if (mWebViewLoader.isNeverLoad() || shouldLoadAgain) {
                    load(true);
                }
            }
            onVisibilityChanged("show");
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        } else {
            onVisibilityChanged("hide");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Needs both a controller and a web view. Strings other than "logout", "login" and
        // "back2app" are ignored.
        if (mCordovaController == null) {
            return;
        }
        XSystemWebView webView = mCordovaController.getWebView();
        if (webView == null) {
            return;
        }
        if (TextUtils.equals("logout", event)) {
            // If AccountPlugin has a login status listener, the page event is skipped.
            AccountPlugin accountPlugin = BasePlugin.getInstance(mCordovaController.getCordovaWebView(),AccountPlugin.class);
            if (accountPlugin != null && accountPlugin.hasLoginStatusListener()) {
                return;
            }
            JsBridgeUtil.dispatchEvent(webView, "after-logout", "'{}'");
        } else if (TextUtils.equals("login", event)) {
            // Same skip rule as logout. Otherwise a clone of the account is sent as Gson JSON
            // wrapped in single quotes, so the page receives it as a string.
            AccountPlugin accountPlugin = BasePlugin.getInstance(mCordovaController.getCordovaWebView(),AccountPlugin.class);
            if (accountPlugin != null && accountPlugin.hasLoginStatusListener()) {
                return;
            }
            Account account = App.getInstance().getAccount().clone();
            JsBridgeUtil.dispatchEvent(webView, "after-login", "'" + new Gson().toJson(account) + "'");
        } else if (TextUtils.equals("back2app", event)) {
            // An errored page is loaded again with isVisible as the lazy flag; otherwise an
            // interactive page gets "after-active".
            if (mCordovaController.getClientInfo().isError()) {
                load(mCordovaController.isVisible());
            } else if (mCordovaController.getClientInfo().canInteractive()) {
                JsBridgeUtil.dispatchEvent(webView, "after-active", "'{}'");
            }
        }
    }

    @WorkerThread
    @Override
    public void onMonitorResourceTiming(String metrics) {
        // Runs off the main thread as annotated; the raw metrics string is passed on with the
        // current web view.
        PerformanceMonitor.getInstance().onResourceTiming(metrics, mCordovaController.getWebView());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetworkChanged(NetworkEvent event) {
        // Delivered on a background thread, where the script and event name are built; web view
        // work is posted to the UI thread. The network flag is always updated, but the script and
        // event only reach an interactive page.
        if (mCordovaController == null) {
            return;
        }
        final String js = JsBridgeUtil.getNetworkJs();
        final String callback = JsBridgeUtil.getNetworkEventName();
        mActivity.runOnUiThread(() -> {
            XSystemWebView webView = mCordovaController.getWebView();
            webView.setNetworkAvailable(NetworkUtil.isNetworkAvailable());
            if (mCordovaController.getClientInfo().canInteractive()) {
                webView.loadUrl(js);
                JsBridgeUtil.trigger(webView, callback, null);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageCommunication event) {
        if (mCordovaController == null) {
            return;
        }
        XSystemWebView webView = mCordovaController.getWebView();
        if (webView == null) {
            return;
        }
        String action = event.getAction();
        // The isEmpty check keeps a null action away from equals; only "base_pageCommunication"
        // runs its JavaScript, and only on an interactive page.
        if ((!TextUtils.isEmpty(action)) && action.equals("base_pageCommunication")){
            if (mCordovaController.getClientInfo().canInteractive()) {
                JSUtils.loadJavascript(webView, event.getJsContent());
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // The queue advances first; the monitor records interactivity only when the controller
        // reports the page as interactive.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
        if (mCordovaController != null && mCordovaController.getClientInfo().canInteractive()) {
            mWebViewLoadMonitor.onPageInteractive(webView, url);
        }
    }

    @Override
    public void onPageResume(boolean alreadyRuntOnResume) {
        super.onPageResume(alreadyRuntOnResume);
        // A retried load is lazy only when the fragment has seen a hidden change and is visible
        // now; a fragment never toggled therefore loads with lazy false.
        if (shouldLoadAgain) {
            load(isHiddenChanged && !isHidden());
        }

        // Visibility is reported only on a resume the superclass has not already handled.
        if (!alreadyRuntOnResume) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        super.onPageStarted(webView, url);
        mWebViewLoadMonitor.onPageStarted(webView, url);
    }

    @Override
    public void onPause() {
        // FragmentVisibility runs before super on pause and after super on resume.
        FragmentVisibility.onPause(this);
        super.onPause();
    }

    @Override
    public void onReadyStateChanged(WebView webView, String url, H5Status status) {
        super.onReadyStateChanged(webView, url, status);
        // Status codes above 2 count as interactive for the load monitor.
        if (status.getCode() > 2) {
            mWebViewLoadMonitor.onPageInteractive(webView, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        mWebViewLoadMonitor.onReceivedError(webView, errorCode, description, failingUrl);
        // Marks the page for retry on the next resume or show, and lets the queue move on despite
        // the failure.
        shouldLoadAgain = true;
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        mWebViewLoadMonitor.onReceivedHttpError(webView, request, errorResponse);
    }

    @Override
    public void onReceivedTitle(WebView webView, String documentTitle) {
        super.onReceivedTitle(webView, documentTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentVisibility.onResume(this);
    }

    /***********    监听截屏并分享*****/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(ScreenShotEvent event) {
        Bitmap bitmap = event.bitmap;
        // Only the fragment reported as top visible handles the capture. A taller bitmap is cut to
        // the top screenHeight rows before drawing moves to a worker thread.
        if (!isTopVisible() || bitmap == null) {
            return;
        }
        int screenHeight = ScreenshotDetector.getScreenSize(mActivity).y;
        if (bitmap.getHeight() > screenHeight) {
            bitmap = BitmapUtil.crop(bitmap, 0, 0, bitmap.getWidth(), screenHeight, true);
        }
        final Bitmap tmp = bitmap;
        ThreadUtils.execute(() -> {
            ScreenShotEvent e = new ScreenShotEvent();
            e.bitmap = tmp;
            drawScreenShot(e);
        });

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return getZZCWebClientCallback().onShowFileChooser(webView, filePathCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports visibility after stop; onVisibilityChanged(boolean) returns early for a hidden
        // fragment.
        onVisibilityChanged(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLocationChanged(IPInfo ipInfo) {
        // Builds the location script from ipInfo; the script and "app:userLocationChange" reach
        // only an interactive page.
        if (mCordovaController != null) {
            String js = JsBridgeUtil.getUserLocationJs(ipInfo);
            XSystemWebView webView = mCordovaController.getWebView();
            if (mCordovaController.getClientInfo().canInteractive()) {
                webView.loadUrl(js);
                JsBridgeUtil.trigger(webView, "app:userLocationChange", null);
            }
        }
    }

    /**
     * @param isShow 当前webview页面是否显示(可见)
     */
    public void onVisibilityChanged(boolean isShow) {
        // A hidden fragment reports nothing; otherwise the app-wide pageState string goes to the
        // controller through the String overload.
        if (isHidden()){
            return;
        }
        String pageStateActiveOrResumed = App.getInstance().pageState;
        onVisibilityChanged(pageStateActiveOrResumed);
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        return getZZCWebClientCallback().openFileChooser(filePathCallback, acceptType, capture);
    }

    public void setUrl(String url) {
        this.mUrl = url;
        // Without a loader the URL is only stored in mUrl.
        if (mWebViewLoader != null) {
            mWebViewLoader.setUrl(url);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before isCreated, the hint reaches only super and FragmentVisibility is not notified.
        if (isCreated) {
            FragmentVisibility.setUserVisibleHint(this, isVisibleToUser);
        }
    }

    /**
     * 显示进度框
     */
    protected void showProgressDialog(String msg) {
        // One dialog is reused, built on first use by createProgressDialog; the message changes
        // even while it is showing.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setMessage(msg);

        if (!isProgressDialogShowing() && ActivityUtil.isAlive(mActivity)) {
            mProgressDialog.show();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Lets the share handler adjust the intent first, pairing with the result forwarding in
        // onActivityResult.
        if (mShareHandler != null) {
            mShareHandler.prepareIntent(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public void onVisibilityChanged(String status) {
        // Drops the change when no controller exists yet.
        if (mCordovaController == null) {
            return;
        }
        mCordovaController.onVisibilityChanged(status);
    }

}
