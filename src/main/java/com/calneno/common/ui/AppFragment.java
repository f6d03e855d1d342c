/*
 * Base Fragment whose visibility check walks up the parent chain, so one hidden AppFragment
 * ancestor makes every descendant report invisible.
 */
package com.calneno.common.ui;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class AppFragment extends Fragment {

    /**
     * 是否创建通用标题栏，默认不创建
     */
    protected boolean onCreateCommonAppBar() {
        return false;
    }

    /**
     * 页面是否对用户可见：已添加、未隐藏、用户可见，且父 Fragment 也可见
     */
    @SuppressWarnings("deprecation")
    public boolean isPageVisible() {
        if (!isAdded() || isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof AppFragment) {
            return ((AppFragment) parent).isPageVisible();
        }
        // A parent that is not an AppFragment is checked only for being added and not hidden; its
        // own ancestors are not examined.
        return parent == null || (parent.isAdded() && !parent.isHidden());
    }
}
