package com.calneno.common.tool.permission;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * 权限申请拦截器：方法均有默认实现，按需覆盖
 */
public interface PermissionInterceptor extends IPermissionInterceptor {
}
