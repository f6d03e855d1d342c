/*
 * Static helpers that decide whether a fragment is really visible to the user and turn hidden,
 * pause, resume and user-visible-hint changes into shown or hidden notifications on
 * EventBusHelper. A fragment counts as visible when it and each plain ancestor fragment is added,
 * not hidden, and has a VISIBLE root view, while AppFragment and BaseFragment answer for
 * themselves. Hidden changes go from a parent to its shown children, so a whole nested tree
 * reports together.
 */
package com.draravan.m.common.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calneno.common.ui.AppActivity;
import com.calneno.common.ui.AppFragment;

import java.util.List;

import org.apache.cordova.browser.ui.BaseActivity;
import org.apache.cordova.browser.ui.BaseFragment;

import tracking.EventBusHelper;

public class FragmentVisibility {

    /**
     * The recursion climbs parents until one reports its own visibility or none is left, so a
     * plain child of a hidden plain parent gives false even when its own view is VISIBLE.
     */
    public static boolean isPageVisible(Fragment fragment) {
        if (fragment instanceof AppFragment) {
            return ((AppFragment) fragment).isPageVisible();
        }
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).isPageVisible();
        }
        Fragment parentFragment = fragment.getParentFragment();
        return (parentFragment == null || isPageVisible(parentFragment))
                && isViewShown(fragment);
    }

    public static boolean isResumedAndVisible(Fragment fragment) {
        return fragment.isResumed() && isPageVisible(fragment);
    }

    /**
     * Only the fragment's own root view is checked here; ancestors are handled by isPageVisible.
     */
    public static boolean isViewShown(Fragment fragment) {
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
    }

    /**
     * 分发隐藏状态变化，并传递给未隐藏的子 fragment
     */
    public static void onHiddenChanged(Fragment fragment, boolean hidden) {
        if (!fragment.isAdded()) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        // While the host activity is not on top, hide and show changes emit no events at all,
        // children included.
        if (activity instanceof AppActivity && !((AppActivity) activity).isOnTop()) {
            return;
        }
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isOnTop()) {
            return;
        }
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        //先通知子fragment onHiddenChanged
        if (hidden && childFragments != null) {
            for (Fragment child : childFragments) {
                if (child == null || child.isHidden()) {
                    continue;
                }
                child.onHiddenChanged(true);
            }
        }
        // Fragments whose user visible hint is false emit nothing themselves but still forward the
        // change to their children.
        if (fragment.getUserVisibleHint()) {
            if (hidden) {
                EventBusHelper.getInstance().onFragmentHidden(fragment);
            } else {
                EventBusHelper.getInstance().onFragmentShown(fragment);
            }
        }

        //再最后通知子fragment onHiddenChanged
        if (!hidden && childFragments != null) {
            for (Fragment child : childFragments) {
                if (child == null || child.isHidden()) {
                    continue;
                }
                child.onHiddenChanged(false);
            }
        }
    }

    public static void onPause(Fragment fragment) {
        // Counterpart of onResume below, so a visible page reports hidden on pause and shown again
        // on resume.
        if (isPageVisible(fragment)) {
            if (fragment.getUserVisibleHint()) {
                EventBusHelper.getInstance().onFragmentHidden(fragment);
            }
        }
    }

    public static void onResume(Fragment fragment) {
        if (isPageVisible(fragment)) {
            if (fragment.getUserVisibleHint()) {
                EventBusHelper.getInstance().onFragmentShown(fragment);
            }
        }
    }

    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        // Unlike the other entry points, the hint itself picks the direction, and nothing is sent
        // while the page is not visible.
        if (!isPageVisible(fragment)) {
            return;
        }
        if (isVisibleToUser) {
            EventBusHelper.getInstance().onFragmentShown(fragment);
        } else {
            EventBusHelper.getInstance().onFragmentHidden(fragment);
        }
    }
}
