/*
 * Wraps an XXPermissions builder behind a chained API. Callers pick a Context, add permissions,
 * optionally set an interceptor and the granted/denied callbacks, then call start(). The static
 * helpers pass grant and permanent-denial checks straight through to XXPermissions. start() makes
 * sure a PermissionInterceptor is installed globally and forwards the library's results to the
 * stored callbacks.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 应用：权限申请
 */
public class PermissionRequest {
    public interface ResultCallback<T> {
        void accept(T result);
    }

    private final Context context;
    /**
     * The builder is made once per instance, so every request call made through this object adds
     * to the same pending request.
     */
    private final XXPermissions permissions;
    private DeniedCallback deniedCallback;
    private GrantedCallback grantedCallback;


    private PermissionRequest(@NonNull Context context) {
        this.context = context;
        permissions = XXPermissions.with(context);
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public static PermissionRequest withFragment(Fragment fragment) {
        // Uses the fragment's context, which can be null when the fragment is not attached.
        return new PermissionRequest(fragment.getContext());
    }

    public static IPermissionInterceptor getConfig() {
        return XXPermissions.getInterceptor();
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    public static boolean hasPermissionsVarargs(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    public static boolean hasPermissionGroups(Context context, String[]... groups) {
        return XXPermissions.isGranted(context, groups);
    }

    /**
     * These fragment variants return false instead of asking XXPermissions when the fragment is
     * null or has no context.
     */
    public static boolean hasPermissionsFragment(Fragment fragment, List<String> permissions) {
        if (fragment == null || fragment.getContext() == null) return false;
        return hasPermissions(fragment.getContext(), permissions);
    }

    public static boolean hasPermissionsFragmentVarargs(Fragment fragment, String... permissions) {
        if (fragment == null || fragment.getContext() == null) return false;
        return hasPermissionsVarargs(fragment.getContext(), permissions);
    }

    public static boolean hasPermissionGroupsFragment(Fragment fragment, String[]... groups) {
        if (fragment == null || fragment.getContext() == null) return false;
        return hasPermissionGroups(fragment.getContext(), groups);
    }

    public static boolean isPermanentDenied(Activity activity, List<String> permissions) {
        return XXPermissions.isPermanentDenied(activity, permissions);
    }

    public static boolean isPermanentDeniedVarargs(Activity activity, String... permissions) {
        return XXPermissions.isPermanentDenied(activity, permissions);
    }

    public static boolean isPermanentDeniedGroups(Activity activity, String[]... groups) {
        return XXPermissions.isPermanentDenied(activity, groups);
    }


    /**
     * Convenience entry point that requests the default permission set; with useDefaultInterceptor
     * false, the global interceptor is used.
     */
    public static void request(Context context, boolean useDefaultInterceptor) {
        PermissionRequest request = PermissionRequest.with(context);
        if (useDefaultInterceptor) {
            request.useDefaultInterceptor();
        }
        request
          .requestDefaultPermissions()
          .start();
    }

    /**
     * Installs the interceptor on XXPermissions for every later request that does not set its own.
     */
    public static void setGlobalInterceptor(PermissionInterceptor interceptor) {
        XXPermissions.setInterceptor(interceptor);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Applies only to this request's builder; passing null goes straight to the builder.
     */
    public PermissionRequest setInterceptor(@Nullable PermissionInterceptor interceptor) {
        permissions.interceptor(interceptor);
        return this;
    }

    public PermissionRequest setDeniedCallback(@Nullable DeniedCallback callback) {
        this.deniedCallback = callback;
        return this;
    }

    public PermissionRequest setGrantedCallback(@Nullable GrantedCallback callback) {
        this.grantedCallback = callback;
        return this;
    }

    public PermissionRequest requestPermissions(@Nullable List<String> permissionList) {
        if (permissionList != null) {
            // If either storage permission is in the list, unchecked() is called on the builder
            // first. The list is passed on even when it is null.
            if (PermissionUtils.contains(permissionList, "android.permission.READ_EXTERNAL_STORAGE")
              || PermissionUtils.contains(permissionList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                requestManageAccess();
            }
        }
        permissions.permission(permissionList);
        return this;
    }

    public PermissionRequest requestPermissionsVarargs(@Nullable String... permissionArray) {
        return requestPermissions(PermissionUtils.toList(permissionArray));
    }

    public PermissionRequest requestPermissionGroups(@Nullable String[]... permissionGroups) {
        return requestPermissions(PermissionUtils.toListFromGroups(permissionGroups));
    }

    /**
     * unchecked() is called here even when the list has no storage permission.
     */
    public PermissionRequest requestAllPermissions() {
        return requestManageAccess().requestPermissionsVarargs(PermissionUtils.getAllPermissions());
    }

    public PermissionRequest requestDefaultPermissions() {
        return requestPermissionsVarargs(PermissionUtils.getDefaultPermissions());
    }

    public void start() {
        // If the global interceptor is missing or is not a PermissionInterceptor, a new
        // DefaultInterceptor replaces it before requesting.
        if (!(getConfig() instanceof PermissionInterceptor)) {
            setGlobalInterceptor(new DefaultInterceptor());
        }

        // The callbacks are read when a result arrives, not here, so setting them after start()
        // still takes effect. When a callback is null the result is dropped.
        permissions.request(new PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> list, boolean never, boolean noUse) {
                if (deniedCallback != null) {
                    deniedCallback.onDenied(list, never, noUse);
                }
            }

            @Override
            public void onGranted(@NonNull List<String> allList, boolean all) {
                if (grantedCallback != null) {
                    grantedCallback.onGranted(allList, all);
                }
            }
        });
    }

    /**
     * Only calls unchecked() on the builder and returns this for chaining.
     */
    public PermissionRequest requestManageAccess() {
        permissions.unchecked();
        return this;
    }

    /**
     * An anonymous PermissionInterceptor that overrides nothing, so it behaves only as the
     * interface's defaults do, and only for this request.
     */
    public PermissionRequest useDefaultInterceptor() {
        return setInterceptor(new PermissionInterceptor() {
        });
    }
}
