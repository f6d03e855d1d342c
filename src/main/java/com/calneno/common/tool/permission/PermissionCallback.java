package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import com.hjq.permissions.e_2;

import java.util.List;

/**
 * 权限申请回调
 */
public interface PermissionCallback extends e_2 {
    /**
     * Routes the two-argument denial into onDenied, with noUse always true.
     */
    @Override
    default void a(@NonNull List<String> deniedList, boolean never) {
        onDenied(deniedList, never, true);
    }

    /**
     * 授权失败
     *
     * @param deniedList 已拒绝的权限列表
     * @param never      是否有拒绝<b>不再提示</b>的权限
     */
    default void onDenied(@NonNull List<String> deniedList, boolean never, boolean noUse) {
        // Calls e_2's default a directly, not this a, so the two defaults never loop.
        e_2.super.a(deniedList, never);
    }
}
