/*
 * Callback for denied permissions. The three-argument default ignores the last flag and forwards
 * to the two-argument method, so implementers write only that one.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 授权失败回调
 */
public interface DeniedCallback {
    /**
     * @param deniedList 已拒绝的权限列表
     * @param never      是否有拒绝<b>不再提示</b>的权限
     */
    void onDenied(@NonNull List<String> deniedList, boolean never);

    default void onDenied(@NonNull List<String> deniedList, boolean never, boolean noUse) {
        onDenied(deniedList, never);
    }
}
