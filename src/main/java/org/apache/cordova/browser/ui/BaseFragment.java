/*
 * Fragment base that looks up views only inside the fragment's own view, and checks visibility by
 * combining the parent fragment's state with this fragment's view.
 */
package org.apache.cordova.browser.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.draravan.m.common.base.FragmentVisibility;

public class BaseFragment extends Fragment {

    /**
     * 在 Fragment 的 View 中查找, View 未创建时返回 null
     */
    public <T extends View> T findViewById(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * 页面是否可见: 已添加、未隐藏、View 可见, 且父 Fragment 可见
     */
    public boolean isPageVisible() {
        Fragment parent = getParentFragment();
        // A fragment without a parent depends only on its own view check; a nested fragment also
        // needs its parent to be visible.
        return (parent == null || FragmentVisibility.isPageVisible(parent))
                && FragmentVisibility.isViewShown(this);
    }
}
