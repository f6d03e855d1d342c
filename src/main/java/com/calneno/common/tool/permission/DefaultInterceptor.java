/*
 * A permission request interceptor with an optional explanation step. requestPermissions asks
 * getPermissionMessage; if it returns text, a non-cancelable dialog's OK goes on to
 * requestWithCustomUi and its Cancel reports every permission as denied. requestWithCustomUi shows
 * PermissionWarningFragment over a FragmentActivity while the interface's default request runs.
 * Both the granted and the denied paths dismiss that fragment before handing the result to the
 * interface defaults. Subclasses change the flow by overriding getPermissionMessage, getGroupTitle
 * and getGroupDescription.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calneno.common.R;
import com.calneno.common.tool.permission.ui.PermissionWarningFragment;
import com.calneno.common.tool.permission.ui.PermissionWarningUi;
import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认权限申请拦截：getPermissionMessage 有内容时先弹窗说明，用户同意后再向系统申请；
 * 系统弹窗期间于页面顶部显示权限用途说明（requestWithCustomUi）
 */
public class DefaultInterceptor implements PermissionInterceptor, PermissionWarningUi {

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull List<String> allPermissions, @Nullable OnPermissionCallback callback) {
        CharSequence message = getPermissionMessage(activity, allPermissions);
        // The base getPermissionMessage returns null, so by default no dialog appears and the
        // request goes straight to the system.
        if (message == null) {
            requestWithCustomUi(activity, allPermissions, callback);
            return;
        }
        // Not cancelable, so the user must pick a button; Cancel passes never as false because the
        // system was never asked.
        new AlertDialog.Builder(activity)
                .setTitle(getGroupTitle(activity, allPermissions))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> requestWithCustomUi(activity, allPermissions, callback))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> deniedPermissions(activity, allPermissions, allPermissions, false, callback))
                .show();
    }

    /**
     * 在页面顶部显示第一个权限的用途说明，系统弹窗结束后移除
     */
    public void requestWithCustomUi(@NonNull Activity activity, @NonNull List<String> allPermissions, @Nullable OnPermissionCallback callback) {
        // Only a FragmentActivity can host the warning fragment; other activities and empty lists
        // skip it but still make the request.
        if (activity instanceof FragmentActivity && !allPermissions.isEmpty()) {
            // The fragment gets a copy of the list, so later changes to the caller's list do not
            // reach it.
            PermissionWarningFragment.show((FragmentActivity) activity, new ArrayList<>(allPermissions), this);
        }
        // Calls the interface default explicitly rather than this class's requestPermissions,
        // which would show the explanation dialog again.
        PermissionInterceptor.super.requestPermissions(activity, allPermissions, callback);
    }

    @Override
    public void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions,
                                   boolean all, OnPermissionCallback callback) {
        // Dismissed first, so the warning is gone before the callback runs.
        dismissWarning(activity);
        PermissionInterceptor.super.grantedPermissions(activity, allPermissions, grantedPermissions, all, callback);
    }

    @Override
    public void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
                                  boolean never, OnPermissionCallback callback) {
        dismissWarning(activity);
        PermissionInterceptor.super.deniedPermissions(activity, allPermissions, deniedPermissions, never, callback);
    }

    private static void dismissWarning(Activity activity) {
        if (activity instanceof FragmentActivity) {
            PermissionWarningFragment.dismiss((FragmentActivity) activity);
        }
    }

    /**
     * 申请前弹窗的说明文字，返回 null 则不弹窗直接申请
     */
    @Nullable
    public CharSequence getPermissionMessage(@NonNull Activity activity, @NonNull List<String> permissions) {
        return null;
    }

    /**
     * 权限组标题
     */
    @Nullable
    public CharSequence getGroupTitle(@NonNull Activity activity, @NonNull List<String> permissions) {
        // The names come deduplicated from getPermissionNames, so fine and coarse location appear
        // as one name in the title.
        return activity.getString(R.string.permission_warning, PermissionUtils.getPermissionNames(activity, permissions));
    }

    /**
     * 权限组描述：每个权限的用途，逐行排列
     */
    @Nullable
    public CharSequence getGroupDescription(@NonNull Activity activity, @NonNull List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            // One line per permission with no trailing newline; an empty list returns an empty
            // builder, not null.
            builder.append(getDescription(activity, permission));
        }
        return builder;
    }
}
