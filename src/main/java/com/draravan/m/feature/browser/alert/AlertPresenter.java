/*
 * Shows a web alert over the whole activity. show adds a full-size, invisible frame to the content
 * view and puts an AlertWebFragment into it, handing that fragment this presenter. dismiss removes
 * both and clears the fields, so show can run again afterwards.
 */
package com.draravan.m.feature.browser.alert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * 在页面上方以网页显示的弹窗: show 加入(先不可见的)AlertWebFragment, 页面就绪后 setVisible(true)
 */
public class AlertPresenter {

    public static class Config {
        public String url;
    }

    public final Config config = new Config();
    private final FragmentActivity activity;
    private FrameLayout alertView;
    private AlertWebFragment fragment;

    public AlertPresenter(FragmentActivity activity, String url) {
        this.activity = activity;
        this.config.url = url;
    }

    public void show() {
        // Only one alert can exist at a time: while a frame exists, or while the activity is
        // finishing, show does nothing.
        if (alertView != null || activity.isFinishing()) {
            return;
        }
        alertView = new FrameLayout(activity);
        // The fragment transaction adds by container id, so the new frame needs a generated one.
        alertView.setId(View.generateViewId());
        alertView.setVisibility(View.INVISIBLE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(alertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragment = new AlertWebFragment();
        fragment.presenter = this;
        activity.getSupportFragmentManager().beginTransaction()
                .add(alertView.getId(), fragment)
                .commitAllowingStateLoss();
    }

    public void setVisible(boolean visible) {
        if (alertView != null) {
            alertView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public View getAlertView() {
        return alertView;
    }

    public void dismiss() {
        if (fragment != null && !activity.isFinishing()) {
            // The remove is skipped while finishing, but the frame is still detached and the
            // fields are still cleared below.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (alertView != null && alertView.getParent() instanceof ViewGroup) {
            ((ViewGroup) alertView.getParent()).removeView(alertView);
        }
        fragment = null;
        alertView = null;
    }
}
