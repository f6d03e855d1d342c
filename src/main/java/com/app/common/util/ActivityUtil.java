/*
 * Static checks on whether an Activity, or a Context backed by one, can still be used, plus a
 * lookup of the FragmentActivity behind a Context. Both the context check and the lookup unwrap
 * ContextWrapper layers through findActivity.
 */
package com.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity 状态
 */
public class ActivityUtil {

    private ActivityUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Activity 未结束且未销毁 */
    public static boolean isAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed only exists from JELLY_BEAN_MR1, so on older releases an activity that is
        // not finishing counts as alive.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    /** Context 可用: 属于某个 Activity 时要求该 Activity 存活 */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        // A context with no Activity behind it, such as the application context, is always treated
        // as valid.
        return activity == null || isAlive(activity);
    }

    /** Context 所属的 FragmentActivity, 没有时返回 null */
    public static FragmentActivity getFragmentActivity(Context context) {
        Activity activity = findActivity(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    private static Activity findActivity(Context context) {
        // Follows getBaseContext down until an Activity is found. A context that is not a wrapper,
        // or a null one, ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
