/*
 * Base Activity that can place any layout under a generated Toolbar, and that tracks foreground
 * and first-resume state. Both setContentView overloads ask onCreateCommonAppBar. When it returns
 * true they build a vertical root with the toolbar above the content, fill commonAppBar and call
 * onToolbarCreated. Either way they then call onAfterSetContentView. onResume and onPause keep
 * onTop in step, and onResume tells onPageResume whether this is the instance's first resume.
 */
package com.calneno.common.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Activity 基类：可选的通用标题栏、页面恢复回调、是否在前台
 */
public abstract class AppActivity extends AppCompatActivity implements View.OnClickListener {
    /** 通用标题栏，onCreateCommonAppBar 返回 true 时在 setContentView 中创建 */
    protected CommonAppBar commonAppBar;

    /**
     * True only between onResume and onPause.
     */
    private boolean onTop;
    /**
     * Set on the first onResume and never reset, so onPageResume gets first = true once per
     * instance.
     */
    private boolean resumed;

    /**
     * 通用标题栏
     */
    public static class CommonAppBar {
        private final Toolbar titleBar;

        CommonAppBar(Toolbar titleBar) {
            this.titleBar = titleBar;
        }

        public Toolbar getTitleBar() {
            return titleBar;
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (onCreateCommonAppBar()) {
            // Inflating into a real parent lets the layout root's XML layout attributes apply, and
            // lets both overloads share setContentWithAppBar.
            FrameLayout content = new FrameLayout(this);
            getLayoutInflater().inflate(layoutResID, content, true);
            setContentWithAppBar(content);
        } else {
            super.setContentView(layoutResID);
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        if (onCreateCommonAppBar()) {
            setContentWithAppBar(view);
        } else {
            super.setContentView(view);
        }
        onAfterSetContentView();
    }

    /**
     * 竖直排列：标题栏在上，内容占满其余空间
     */
    private void setContentWithAppBar(View content) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(getTitle());
        // Reads the theme's actionBarSize. If the theme lacks it, the height falls back to
        // WRAP_CONTENT, which LinearLayout then treats as wrap content.
        TypedArray a = obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        a.recycle();
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // A height of 0 with weight 1 makes the content take all the space left below the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);

        // commonAppBar is assigned only on this path; it stays null when onCreateCommonAppBar
        // returns false.
        commonAppBar = new CommonAppBar(toolbar);
        onToolbarCreated(toolbar);
    }

    /**
     * 是否创建通用标题栏，默认不创建
     */
    protected boolean onCreateCommonAppBar() {
        return false;
    }

    /**
     * 通用标题栏创建后回调
     */
    protected void onToolbarCreated(Toolbar toolbar) {
    }

    /**
     * setContentView 之后回调
     */
    protected void onAfterSetContentView() {
    }

    /**
     * 页面每次恢复时回调，first 表示首次
     */
    protected void onPageResume(boolean first) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTop = true;
        // Example: the first onResume sees resumed false, so first is true. Later resumes, after
        // onPause, all pass false.
        boolean first = !resumed;
        resumed = true;
        onPageResume(first);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onTop = false;
    }

    /**
     * 是否在前台（onResume 与 onPause 之间）
     */
    public boolean isOnTop() {
        return onTop;
    }

    @Override
    public void onClick(View v) {
    }
}
