/*
 * Abstract Cordova activity base that answers device and network queries from page JavaScript,
 * tracks whether it is on top and whether the current resume is its first, and registers itself
 * with EventBus once a content view is set. A screenshot event received while on top is cropped to
 * screen height on the main thread, turned into a share image on a background thread, then shown
 * in a share dialog back on the main thread, and share results are forwarded to the page's
 * SharePlugin. Outgoing activity launches and results are also passed to the share handler and
 * SharePlugin.
 */
package com.draravan.m.common.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.common.App;
import com.draravan.m.feature.browser.ZZCJavascriptInterface;
import com.draravan.feature.share.ScreenShotEvent;
import com.draravan.feature.share.ShareInfo;
import com.draravan.feature.share.ShareHandler;
import com.draravan.m.lib.R;
import com.draravan.m.model.WebStatus;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.tool.image.ScreenshotDetector;
import com.draravan.mobile.util.NetworkUtils;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.LocaleUtils;
import com.app.common.util.NetworkUtil;
import com.calneno.common.util.image.BitmapUtil;
import com.calneno.common.view.XSwipeRefreshLayout;

import java.util.Locale;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.plugin.SharePlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import notch.SafeAreaHelper;
import tracking.EventBusHelper;

public abstract class ZZCCordovaActivity extends CompatCordovaActivity implements ZZCJavascriptInterface {
    /**
     * -1 before any resume, 1 during the first resume, 0 on every later one.
     */
    private int resumeState = -1;
    protected ShareHandler shareHandler;
    /**
     * Cleared in onPause and set in onResume; gates screenshot handling and isVisible.
     */
    protected boolean onTop = true;

    /**
     * Read both at registration and in onDestroy, so an override must return the same value both
     * times.
     */
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public View getLoadingView() {
        return null;
    }

    public XSwipeRefreshLayout getRefreshLayout(WebView webView) {
        return null;
    }

    @Override
    @JavascriptInterface
    public boolean networkIsAvailable() {
        return NetworkUtils.isNetworkAvailable(this.getApplicationContext());
    }

    @Override
    @JavascriptInterface
    public int getNetworkType() {
        return NetworkUtil.getNetworkType().getValue();
    }

    @Override
    @JavascriptInterface
    public String getUserLocation() {
        return null;
    }

    @Override
    @JavascriptInterface
    public int getNotchHeight() {
        return SafeAreaHelper.getNotchHeight(this);
    }

    @Override
    @JavascriptInterface
    public String getSystemLanguage() {
        Locale locale = LocaleUtils.getLocale(this);
        // For example a locale of English, United States gives "en-US"; with no country the result
        // ends in "-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook runs right after super.onCreate returns.
        onBeforSetContentView();
    }

    protected void onBeforSetContentView() {
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads funnel into onAfterSetContentView, so content should
        // be set once; a second call would register this object with EventBus again, which
        // greenrobot EventBus refuses.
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

    protected void onAfterSetContentView() {
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        if (!NetworkEnvironment.isProduction()) {
            // The dev flag stub is inflated only outside production and only when the layout
            // contains it.
            ViewStub stub = findViewById(R.id.vs_view_flag_dev);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (shouldRegisterEventBus()) {
            // Unregistered before super.onDestroy so no events reach a destroyed activity.
            EventBus.getDefault().unregister(this);
        }
        if (shareHandler != null) {
            // Dismissing here keeps the share dialog from outliving the activity.
            shareHandler.dismissDialog();
        }
        super.onDestroy();
    }

    public boolean isFirstResumed() {
        return resumeState == 1;
    }

    public boolean isOnTop() {
        return onTop;
    }

    protected void onPageResume(boolean isFirstResume) {
        if (!isFirstResume) {
            // Every resume except the first pops a queued URL load.
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so anything run inside the super call already sees the
        // activity as not on top.
        onTop = false;
        super.onPause();
        EventBusHelper.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        onTop = true;
        // Trace: first resume turns -1 into 1, second turns 1 into 0, later ones keep 0.
        resumeState = (resumeState == -1 ? 1 : 0);
        super.onResume();

        onPageResume(isFirstResumed());
        EventBusHelper.getInstance().onActivityResumed(this);
    }

    @Override
    @JavascriptInterface
    public void onReceiveJavascriptValue(final String key, final String type, final String value) {
        LOG.d("onReceiveJavascriptValue", type + " --> " + value);
    }

    @Override
    @JavascriptInterface
    public void onReadyStateChanged(final String url, final String value) {
        LOG.d("onReadyStateChanged", "document.readyState --> " + value);
        // Bridge methods are called on a WebView thread, not the UI thread, so the URL is compared
        // on the UI thread; a status for a page that has since navigated away is dropped.
        runOnUiThread(() -> {
            if (appView != null && TextUtils.equals(appView.getUrl(), url)) {
                EventBus.getDefault().post(WebStatus.create(ZZCCordovaActivity.this, appView, value));
            }
        });
    }

    /**
     * 向 WebView 注入 JS 桥接对象
     *
     * @param webView
     * @param bridge
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    protected void addBridgeInterface(WebView webView, Object bridge) {
        LOG.d("MBrowserActivity", "addJavascriptInterface()");
        // Page scripts reach the bridge object as window.zzcNativeBridge.
        webView.addJavascriptInterface(bridge, "zzcNativeBridge");
        SensorsTracker.getInstance().showWebView(webView);
    }

    public boolean isVisible(WebView webView) {
        // True only while on top and when the given WebView is the one this activity hosts.
        return onTop
                && webView != null
                && appView != null
                && appView.getView() != null
                && appView.getView() == webView;
    }

    public void loadJavascript(final String... javascript) {
        if (appView != null && appView.getView() != null) {
            // Assumes the Cordova engine view is a SystemWebView; nothing runs before the view
            // exists.
            JSUtils.loadJavascript((SystemWebView) appView.getView(), javascript);
        }
    }

    @Override
    public void displayError(String title, String message, String button, boolean exit) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHandler != null) {
            shareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void jsTrigger(String key, String param) {
        // param is inserted as a raw JavaScript expression, while key is wrapped in single quotes;
        // key "refresh" with param "{a:1}" runs window.zzc.trigger('refresh', {a:1});.
        if (TextUtils.isEmpty(param)) {
            loadJavascript(
                    "window.zzc.trigger",
                    "window.zzc.trigger('" + key + "');"
            );
        } else {
            loadJavascript(
                    "window.zzc.trigger",
                    "window.zzc.trigger('" + key + "', " + param + ");"
            );
        }
    }

    protected boolean isLogined() {
        return App.getInstance().getAccount().isLogined();
    }

    public void hideLoadingView(WebView webView) {
        if (getLoadingView() != null) {
            getLoadingView().setVisibility(View.GONE);
        }
    }

    protected void destroyWebView(CordovaWebView appView, SystemWebView systemWebView) {
        // Teardown failures are logged rather than thrown; after handleDestroy the WebView is
        // detached from its parent and emptied.
        try {
            if (appView != null) {
                appView.handleDestroy();
                if (systemWebView != null) {
                    ViewParent parent = systemWebView.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup container = (ViewGroup) parent;
                        container.removeView(systemWebView);
                    }
                    systemWebView.removeAllViews();
                }
            }
        } catch (Exception ex) {
            LOG.e("CordovaActivity", "Exception", ex);
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The share handler and SharePlugin both see each launch before it starts, matching the
        // results they get in onActivityResult.
        if (shareHandler != null) {
            shareHandler.prepareIntent(intent, requestCode, options);
        }
        SharePlugin plugin = BasePlugin.getInstance(appView, SharePlugin.class);
        if (plugin != null) {
            plugin.startActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(final ScreenShotEvent event) {

        // Screenshots are ignored while another screen is on top or when no bitmap came with the
        // event.
        if (!onTop || event.bitmap == null) {
            return;
        }

        Bitmap bitmap = event.bitmap;
        Point screenSize = ScreenshotDetector.getScreenSize(this);
        // Longer captures are cut from the top to screen height, e.g. 1080x2600 on a
        // 2400-pixel-tall screen becomes 1080x2400.
        if (bitmap.getHeight() > screenSize.y) {
            bitmap = BitmapUtil.crop(bitmap,
                    0, 0,
                    bitmap.getWidth(), screenSize.y,
                    true);
        }

        final Bitmap finalBitmap = bitmap;
        // Building the share image runs off the main thread; a new event carries the cropped
        // bitmap so the received event is not changed.
        ThreadUtils.execute(() -> {
            ScreenShotEvent croppedEvent = new ScreenShotEvent();
            croppedEvent.bitmap = finalBitmap;
            drawScreenShot(croppedEvent);
        });
    }

    private void drawScreenShot(ScreenShotEvent event) {
        ScreenshotDetector detector = App.getInstance().getScreenshotDetector();
        if (event == null || detector == null) {
            return;
        }
        Bitmap full = detector.buildShareBitmap(event);

        Bitmap share = detector.cropForScreen(full, DensityUtils.dp2px(15.0F));

        if (full != null && !full.isRecycled()) {
            // The full image is recycled only when cropping produced a new bitmap; if
            // cropForScreen returned the same object, recycling it would destroy the image about
            // to be shared.
            if (full != share) {
                full.recycle();
            }
        }

        // The cropped image serves as both raw image and cover; the captured screenshot becomes
        // the icon.
        shareScreenShot(share, share, event.bitmap);
    }

    private void shareScreenShot(Bitmap rawBitmap, Bitmap cover, Bitmap icon) {
        if (rawBitmap == null) {
            return;
        }
        int size = DensityUtils.dp2px(200.0F);
        // Poster is the raw image scaled to a 200dp square in pixels.
        Bitmap poster = BitmapUtil.scale(rawBitmap, size, size);

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setIconBitmap(rawBitmap);
        shareInfo.setPosterBitmap(poster);
        shareInfo.setShareSource(getString(R.string.share_screenshot));
        // At most one share dialog is held; the earlier one is dismissed before it is replaced,
        // on the main thread, where the dialogs are shown.
        runOnUiThread(() -> {
            if (shareHandler != null) {
                shareHandler.dismissDialog();
            }
            shareHandler = new ShareHandler();
            shareHandler.showTargetDialog(this, shareInfo, cover, icon);
            shareHandler.setResultListener(shareResult -> {
                // Share results are looked up against the current appView, so they reach whatever
                // SharePlugin it holds when the result arrives.
                SharePlugin plugin = BasePlugin.getInstance(appView, SharePlugin.class);
                if (plugin != null) {
                    plugin.onScreenshotShared(shareResult);
                }
            });
        });
    }
}
