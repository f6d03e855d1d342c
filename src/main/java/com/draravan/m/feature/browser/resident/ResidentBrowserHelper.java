/*
 * Routes page requests for the resident web page by actionType. showWebActivity opens the page
 * through ResidentBrowserLauncher when none is attached; otherwise it loads the URL and shows the
 * page. The page-finished and hide actions only toggle an attached fragment, and any other action
 * type is ignored.
 */
package com.draravan.m.feature.browser.resident;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.draravan.m.common.App;

import java.lang.ref.WeakReference;

/**
 * 处理常驻网页的显示、加载完成和隐藏
 */
public class ResidentBrowserHelper {
    /**
     * Held weakly so a destroyed fragment is not kept alive; the launcher sets it through attach.
     */
    private static WeakReference<ResidentWebFragment> sFragment;

    static void attach(ResidentWebFragment fragment) {
        sFragment = new WeakReference<>(fragment);
    }

    private static ResidentWebFragment current() {
        ResidentWebFragment fragment = sFragment != null ? sFragment.get() : null;
        // A fragment that is being removed counts as absent, so a later show opens a new one.
        return fragment != null && !fragment.isRemoving() ? fragment : null;
    }

    public static void handle(ResidentBrowserRequest request) {
        if (request == null) {
            return;
        }
        ResidentWebFragment fragment = current();
        if ("showWebActivity".equals(request.actionType)) {
            if (fragment == null) {
                // 没有常驻网页时在最上层页面打开, 加载完成(webActivityPageFinished)后显示
                Activity activity = App.getInstance().getActivity(-1);
                if (activity instanceof FragmentActivity && !TextUtils.isEmpty(request.url)) {
                    new ResidentBrowserLauncher().open((FragmentActivity) activity, request);
                }
                return;
            }
            if (!TextUtils.isEmpty(request.url)) {
                fragment.loadUrl(request.url);
            }
            // The page is shown even without a URL, keeping whatever it already loaded.
            fragment.setVisible(true);
        } else if ("webActivityPageFinished".equals(request.actionType)) {
            if (fragment != null) {
                fragment.setVisible(true);
            }
        } else if ("hideWebActivity".equals(request.actionType)) {
            if (fragment != null) {
                fragment.setVisible(false);
            }
        }
    }
}
