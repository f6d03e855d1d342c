/*
 * Callback for granted permissions. The two-argument default forwards only when all permissions
 * were granted, so partial grants never reach onGranted.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 授权成功回调：全部权限都授予时才回调
 */
public interface GrantedCallback {
    void onGranted(@NonNull List<String> grantedList);

    /**
     * @param all 是否全部授予；部分授予时不回调
     */
    default void onGranted(@NonNull List<String> grantedList, boolean all) {
        if (all) {
            onGranted(grantedList);
        }
    }
}
