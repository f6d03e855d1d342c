/*
 * Fragment base that hosts a Cordova WebView. onCreate builds the controller from the subclass
 * factory, and onCreateView inflates getLayoutId without attaching it to the container. Resume,
 * pause, destroy and activity results go to the controller whenever it exists, and the controller
 * returns its WebViewHelper through setWebViewLoader. onPageResume gets true only on the first
 * resume, while isTopVisible and getPageTitle tell callers about visibility and the WebView title.
 * Subclasses must supply onClick, because the class declares View.OnClickListener without
 * implementing it.
 */
package org.apache.cordova.browser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draravan.m.common.base.FragmentVisibility;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.tool.WebViewHelper;

/**
 * 承载 Cordova WebView 的 Fragment: onCreate 创建控制器, 控制器 init 后得到加载器,
 * 生命周期和 onActivityResult 转交给控制器
 */
public abstract class AppCordovaFragment<C extends BaseWebViewController> extends BaseFragment
        implements IControllerView, View.OnClickListener {
    protected C mCordovaController;

    public C getCordovaController() {
        return mCordovaController;
    }
    protected WebViewHelper mWebViewLoader;
    /**
     * Set in onAttach; the attaching context must be an Activity, or the cast throws
     * ClassCastException.
     */
    protected Activity mActivity;
    /**
     * Set once in onCreate and never cleared in this class.
     */
    protected boolean isCreated;
    /**
     * Set once in onActivityCreated and never cleared in this class.
     */
    protected boolean isActivityCreated;
    /**
     * Becomes true on the first onHiddenChanged, whether the fragment was hidden or shown, and is
     * never reset here.
     */
    protected boolean isHiddenChanged;
    /**
     * Only records whether a resume has happened; the resumed state itself comes from
     * Fragment.isResumed.
     */
    private boolean resumedOnce;

    protected abstract int getLayoutId();

    @NonNull
    public abstract C createCordovaController();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCordovaController = createCordovaController();
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is resumed before onPageResume is called.
        if (mCordovaController != null) {
            mCordovaController.onResume();
        }
        // 首次 onResume 时页面尚未展示, 传 true
        onPageResume(!resumedOnce);
        resumedOnce = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The controller is torn down before super.onDestroy, while the fragment is still
        // attached.
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param alreadyRuntOnResume 为 true 时(首次 onResume)不需要再次通知页面
     */
    public void onPageResume(boolean alreadyRuntOnResume) {
    }

    /**
     * 当前 Fragment 已 resume 且对用户可见
     */
    public boolean isTopVisible() {
        // Being resumed alone is not enough; FragmentVisibility must also report the page as
        // visible.
        return isResumed() && FragmentVisibility.isPageVisible(this);
    }

    public CharSequence getPageTitle(Context context) {
        // Returns the WebView title, or an empty string when there is no controller, no WebView
        // yet or no title.
        if (mCordovaController != null && mCordovaController.getWebView() != null) {
            String title = mCordovaController.getWebView().getTitle();
            if (title != null) {
                return title;
            }
        }
        return "";
    }

    @Override
    public void setWebViewLoader(WebViewHelper loader) {
        mWebViewLoader = loader;
    }
}
