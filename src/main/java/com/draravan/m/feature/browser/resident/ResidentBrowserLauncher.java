/*
 * Adds the resident page to the activity's content view, or reuses the one already found under
 * TAG.
 */
package com.draravan.m.feature.browser.resident;

import androidx.fragment.app.FragmentActivity;

/**
 * 在页面上方加入常驻网页(加载完成前不显示)
 */
public class ResidentBrowserLauncher {
    static final String TAG = "resident_web";

    public void open(FragmentActivity activity, ResidentBrowserRequest request) {
        if (activity == null || activity.isFinishing() || request == null) {
            return;
        }
        // The lookup by tag keeps one resident fragment per activity; an existing one only gets
        // the new URL.
        ResidentWebFragment fragment = (ResidentWebFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.loadUrl(request.url);
        } else {
            fragment = ResidentWebFragment.newInstance(request.url);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG)
                    .commitAllowingStateLoss();
        }
        // Both branches register the fragment, so ResidentBrowserHelper can show or hide it later.
        ResidentBrowserHelper.attach(fragment);
    }
}
