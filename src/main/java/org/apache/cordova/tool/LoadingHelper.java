/*
 * Overlays a loading view and an error view on a content view and switches which one is shown. The
 * Builder may leave either overlay null. createView must run first, because it records the content
 * view and adds content, loading and error in that order, so later views draw on top. show makes
 * each overlay visible only when it is the target, and keeps the content visible except while the
 * error view is shown.
 */
package org.apache.cordova.tool;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在内容视图上叠加加载视图和错误视图, 三者只显示一个
 */
public class LoadingHelper {
    private final Activity activity;
    private final View loadingView;
    private final View errorView;
    private View contentView;

    private LoadingHelper(Builder builder) {
        this.activity = builder.activity;
        this.loadingView = builder.loadingView;
        this.errorView = builder.errorView;
    }

    /**
     * 创建一个 FrameLayout 包含内容、加载和错误视图
     */
    public View createView(View content) {
        FrameLayout layout = new FrameLayout(activity);
        // A layout made this way always starts in the loading state.
        createView(content, false, layout);
        return layout;
    }

    /**
     * 把内容、加载和错误视图加到 parent 中
     *
     * @param showContent true 时先显示内容, 否则先显示加载视图
     */
    public View createView(View content, boolean showContent, ViewGroup parent) {
        this.contentView = content;
        // The content fills the parent, the loading view is centered at wrap size and the error
        // view fills the parent; the overlay gravity only takes effect when the parent is a
        // FrameLayout.
        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (loadingView != null) {
            parent.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (errorView != null) {
            parent.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (showContent) {
            showContent();
        } else {
            // Without a loading view this leaves only the content showing.
            showLoading();
        }
        return parent;
    }

    public void showContent() {
        show(contentView);
    }

    public void showLoading() {
        show(loadingView);
    }

    /**
     * 没有错误视图时仍显示内容
     */
    public void showError() {
        show(errorView != null ? errorView : contentView);
    }

    private void show(View target) {
        if (loadingView != null) {
            loadingView.setVisibility(target == loadingView ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(target == errorView ? View.VISIBLE : View.GONE);
        }
        // 加载时内容视图保持可见(透明页面或页面加载中需要渲染)
        if (contentView != null) {
            // The content becomes INVISIBLE rather than GONE under the error view, so it keeps its
            // size; with no error view it never hides. For example, showLoading gives loading
            // VISIBLE, error GONE and content VISIBLE.
            contentView.setVisibility(target == errorView && errorView != null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View loadingView;
        private View errorView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder setErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public LoadingHelper create() {
            return new LoadingHelper(this);
        }
    }
}
