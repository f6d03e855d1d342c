package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 权限申请回调
 */
public interface PermissionCallback extends OnPermissionCallback {
    /**
     * Routes the two-argument denial into onDenied, with noUse always true.
     */
    @Override
    default void onDenied(@NonNull List<String> deniedList, boolean never) {
        onDenied(deniedList, never, true);
    }

    /**
     * 授权失败
     *
     * @param deniedList 已拒绝的权限列表
     * @param never      是否有拒绝<b>不再提示</b>的权限
     */
    default void onDenied(@NonNull List<String> deniedList, boolean never, boolean noUse) {
        // Calls OnPermissionCallback's default onDenied directly, not this one, so the two defaults never loop.
        OnPermissionCallback.super.onDenied(deniedList, never);
    }
}
