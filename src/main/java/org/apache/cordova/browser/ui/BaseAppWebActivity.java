/*
 * Base activity hosting a Cordova web view controller that adds screenshot sharing, a progress
 * dialog, file choosers and reload events around the inherited page lifecycle. A captured bitmap
 * arrives on the main thread and is cut to screen height. It is then turned into a share image on
 * a worker thread and handed back to the main thread to open a share dialog. The single
 * mShareHandler also sees outgoing intents and activity results. Page finish, load errors and
 * first resume each ask the shared WebViewLoaderQueue to load its next URL, and EventBus delivery
 * depends on shouldRegisterEventBus.
 */
package org.apache.cordova.browser.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.draravan.m.common.App;
import com.draravan.feature.share.ScreenShotEvent;
import com.draravan.feature.share.ShareHandler;
import com.draravan.feature.share.ShareInfo;
import com.draravan.m.lib.R;
import com.draravan.m.tool.image.ScreenshotDetector;
import com.draravan.mobile.util.JsBridgeUtil;
import com.draravan.m.view.dialog.ProgressDialog;
import com.draravan.m.network.NetworkEnvironment;
import com.calneno.common.tool.KeyboardHelper;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.NetworkUtil;
import com.app.common.util.ActivityUtil;
import com.app.common.util.DensityUtils;
import com.app.common.util.ToastUtil;
import com.calneno.common.util.image.BitmapUtil;

import org.apache.cordova.browser.client.ZZCWebClientCallback;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tracking.EventBusHelper;

public abstract class BaseAppWebActivity<C extends BaseWebViewController> extends AppCordovaActivity<C> {
    /**
     * Created lazily by getZZCWebClientCallback and then reused, so it stays bound to the
     * controller present at its first use.
     */
    private ZZCWebClientCallback mCallback;
    private KeyboardHelper mKeyboardHelper;
    protected ProgressDialog mProgressDialog;
    /**
     * 分享截屏所用分享组件
     */
    protected ShareHandler mShareHandler;
    /**
     * Set when load or loadMust runs before mWebViewLoader exists, so a later caller knows to
     * repeat the load; cleared whenever a request reaches the loader.
     */
    protected boolean shouldLoadAgain;

    /**
     * Runs on the worker thread started by onScreenShotEvent. The detector's share bitmap is
     * cropped with a 15 dp border, and the intermediate is recycled unless cropForScreen returned
     * the very same object. The uncropped event bitmap is passed on as the original.
     */
    private void drawScreenShot(ScreenShotEvent event) {
        ScreenshotDetector detector = App.getInstance().getScreenshotDetector();
        if (event != null && detector != null) {
            Bitmap waterBitmap = detector.buildShareBitmap(event);
            Bitmap borderBitmap = detector.cropForScreen(waterBitmap, DensityUtils.dp2px(15.0F));
            // The identity check matters: if cropForScreen returns its input, recycling it would
            // destroy the bitmap that is about to be shared.
            if (waterBitmap != null && !waterBitmap.isRecycled() && waterBitmap != borderBitmap) {
                waterBitmap.recycle();
            }
            shareScreenShot(borderBitmap, borderBitmap, event.bitmap);
        }
    }

    /**
     * Casts mCordovaController to WebViewController; because the result is cached, later
     * controller changes do not reach the callback.
     */
    private ZZCWebClientCallback getZZCWebClientCallback() {
        if (mCallback == null) {
            mCallback = new ZZCWebClientCallback((WebViewController) mCordovaController);
        }
        return mCallback;
    }

    /**
     * A null thumbnail ends here with no dialog. ShareInfo gets the thumbnail scaled to a 200 dp
     * square (600 px at density 3), while posterBitmap and originalBitmap go to showTargetDialog
     * unscaled.
     */
    private void shareScreenShot(Bitmap thumbBitmap, Bitmap posterBitmap, Bitmap originalBitmap) {
        if (thumbBitmap == null) {
            return;
        }
        int posterSize = DensityUtils.dp2px(200.0F);
        Bitmap poster = BitmapUtil.scale(thumbBitmap, posterSize, posterSize);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setIconBitmap(thumbBitmap);
        shareInfo.setPosterBitmap(poster);
        shareInfo.setShareSource(getString(R.string.share_screenshot));

        // Any earlier share dialog is closed before a new handler replaces it, so at most one is
        // open; both run on the main thread, where the dialogs are shown.
        runOnUiThread(() -> {
            if (mShareHandler != null) {
                mShareHandler.dismissDialog();
            }
            mShareHandler = new ShareHandler();
            mShareHandler.showTargetDialog(this, shareInfo, posterBitmap, originalBitmap);
        });
    }

    /**
     * 检查网络
     */
    public boolean checkNetwork() {
        // Shows the network error toast itself, so callers only need to act on the false result.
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
        return new ProgressDialog(this);
    }

    /**
     * 隐藏progressDialog
     */
    protected void hideProgressDialog() {
        // Both checks must pass; a dialog that is not showing, or whose activity is no longer
        // alive, is left alone.
        if (isProgressDialogShowing() && ActivityUtil.isAlive(this)) {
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
        // Nothing is sent while the controller has not been created.
        if (mCordovaController != null) {
            JsBridgeUtil.trigger(mCordovaController.getWebView(), actionName, data);
        }
    }

    /**
     * 加载
     */
    public void load(boolean lazy) {
        // With no loader yet, the request is only recorded in shouldLoadAgain, not queued; the
        // lazy flag is lost and must be supplied again by whoever retries.
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.load(lazy);
        } else {
            shouldLoadAgain = true;
        }
    }

    /**
     * 强制加载
     */
    public void loadMust(boolean lazy) {
        // Same deferral as load, but delegates to the loader's loadMust.
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.loadMust(lazy);
        } else {
            shouldLoadAgain = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the share handler receives results for intents it prepared in
        // startActivityForResult.
        if (mShareHandler != null) {
            mShareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        // Outside production a development marker stub is inflated; layouts without the stub are
        // skipped by the null check.
        if (!NetworkEnvironment.isProduction()) {
            ViewStub viewStub = findViewById(R.id.vs_view_flag_dev);
            if (viewStub != null) {
                viewStub.inflate();
            }
        }
    }

    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Registered here and unregistered in onDestroy under the same check, so an override must
        // return the same value both times.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // The event targets one page by identity hash, and every other instance ignores it. A page
        // reload takes precedence over running the event's JavaScript.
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
    protected void onDestroy() {
        // Unregistering first stops reload and screenshot events from arriving during teardown.
        // The share dialog is closed before super.onDestroy and the progress dialog after it.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (mShareHandler != null) {
            mShareHandler.dismissDialog();
        }
        super.onDestroy();
        hideProgressDialog();
        if (mProgressDialog != null) {
            mProgressDialog = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finished page lets the shared queue start its next pending URL.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    protected void onPageResume(boolean alreadyRuntOnResume) {
        super.onPageResume(alreadyRuntOnResume);
        // Only a resume the superclass has not already handled reports visibility and advances the
        // load queue.
        if (!alreadyRuntOnResume) {
            if (mCordovaController != null && mCordovaController.getWebView() != null) {
                onVisibilityChanged(true);
            }
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mKeyboardHelper != null) {
            mKeyboardHelper.hide();
        }
        EventBusHelper.getInstance().onActivityPaused(this);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A failed load also advances the queue, so pending URLs still move on after an error.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHelper.getInstance().onActivityResumed(this);
    }

    /***********    监听截屏并分享*****/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(ScreenShotEvent event) {
        // Ignored unless the activity is resumed. A taller capture is cut to the top screenHeight
        // rows, e.g. 1080x3000 on a 2340-high screen becomes 1080x2340, before the heavier drawing
        // moves off the main thread.
        Bitmap bitmap = event.bitmap;
        if (!isResumed || bitmap == null) {
            return;
        }
        int screenHeight = ScreenshotDetector.getScreenSize(this).y;
        if (bitmap.getHeight() > screenHeight) {
            bitmap = BitmapUtil.crop(bitmap, 0, 0, bitmap.getWidth(), screenHeight, true);
        }
        final Bitmap tmp = bitmap;
        ThreadUtils.execute(() -> {
            ScreenShotEvent event1 = new ScreenShotEvent();
            event1.bitmap = tmp;
            drawScreenShot(event1);
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return getZZCWebClientCallback().onShowFileChooser(webView, filePathCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    /**
     * @param isShow 当前webview页面是否显示(可见)
     */
    public void onVisibilityChanged(boolean isShow) {
        // The state forwarded is the app-wide pageState string, passed through the String overload
        // to the controller.
        String pageStateActiveOrResumed = App.getInstance().pageState;
        onVisibilityChanged(pageStateActiveOrResumed);
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        return getZZCWebClientCallback().openFileChooser(filePathCallback, acceptType, capture);
    }

    /**
     * 是否需要注册EventBus
     */
    protected boolean shouldRegisterEventBus() {
        // Defaults to no registration; a subclass must return true for onBrowserReloadEvent and
        // onScreenShotEvent to be delivered.
        return false;
    }

    /**
     * 显示进度框
     */
    protected void showProgressDialog(String msg) {
        // One dialog is reused, built on first use by the overridable createProgressDialog; the
        // message changes even while it is showing.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setMessage(msg);

        if (!isProgressDialogShowing() && ActivityUtil.isAlive(this)) {
            mProgressDialog.show();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Lets the share handler adjust the intent before launch, pairing with the result
        // forwarding in onActivityResult.
        if (mShareHandler != null) {
            mShareHandler.prepareIntent(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Drops the change when no controller exists yet.
     */
    public void onVisibilityChanged(String status) {
        if (mCordovaController == null) {
            return;
        }
        mCordovaController.onVisibilityChanged(status);
    }

}
