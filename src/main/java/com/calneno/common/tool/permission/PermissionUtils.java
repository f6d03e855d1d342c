/*
 * Static permission helpers: building lists from arrays or groups of arrays, the app's fixed
 * permission sets, and the readable names and descriptions shown by the permission dialogs.
 * getPermissionName maps related permissions onto one shared string resource. getPermissionNames
 * therefore deduplicates by that name, and getPermissionDescription formats a single name into a
 * template.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneno.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限工具：列表转换、权限名称与描述
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean contains(@NonNull List<String> permissions, String permission) {
        return permissions.contains(permission);
    }

    @NonNull
    public static List<String> toList(@Nullable String... permissions) {
        // Always returns a new mutable list; null varargs give an empty list.
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            list.addAll(Arrays.asList(permissions));
        }
        return list;
    }

    @NonNull
    public static List<String> toListFromGroups(@Nullable String[]... groups) {
        List<String> list = new ArrayList<>();
        if (groups != null) {
            for (String[] group : groups) {
                // Null groups inside the varargs are skipped, while duplicates across groups are
                // kept.
                if (group != null) {
                    list.addAll(Arrays.asList(group));
                }
            }
        }
        return list;
    }

    /**
     * 应用用到的全部运行时权限
     */
    public static String[] getAllPermissions() {
        return new String[]{
                "android.permission.POST_NOTIFICATIONS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
        };
    }

    /**
     * 默认申请的权限：通知
     */
    public static String[] getDefaultPermissions() {
        return new String[]{"android.permission.POST_NOTIFICATIONS"};
    }

    /**
     * 权限图标，用应用图标
     */
    @Nullable
    public static Drawable getPermissionIcon(@NonNull Activity activity, @NonNull String permission) {
        // Ignores the permission and always returns the application icon.
        return activity.getApplicationInfo().loadIcon(activity.getPackageManager());
    }

    /**
     * 权限名称，如“相机”
     */
    @NonNull
    public static String getPermissionName(@NonNull Activity activity, @NonNull String permission) {
        // Storage, location and calendar variants share one string each, so READ_CALENDAR and
        // WRITE_CALENDAR both show the calendar name.
        switch (permission) {
            case "android.permission.POST_NOTIFICATIONS":
                return activity.getString(R.string.common_permission_notification);
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
                return activity.getString(R.string.common_permission_storage);
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_FINE_LOCATION":
                return activity.getString(R.string.common_permission_location);
            case "android.permission.READ_PHONE_STATE":
                return activity.getString(R.string.common_permission_phone);
            case "android.permission.CAMERA":
                return activity.getString(R.string.common_permission_camera);
            case "android.permission.RECORD_AUDIO":
                return activity.getString(R.string.common_permission_microphone);
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return activity.getString(R.string.common_permission_calendar);
            default:
                // Unknown permissions fall back to the text after the last dot, e.g.
                // android.permission.BODY_SENSORS gives BODY_SENSORS; a value with no dot is
                // returned whole because lastIndexOf gives -1.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }

    /**
     * 多个权限的名称，去重后以“, ”连接
     */
    @NonNull
    public static String getPermissionNames(@NonNull Activity activity, @NonNull List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = getPermissionName(activity, permission);
            // Deduplicates by display name and keeps first-seen order: fine location, coarse
            // location and camera give the location name, then the camera name.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // An empty list joins to an empty string.
        return android.text.TextUtils.join(", ", names);
    }

    /**
     * 权限用途描述
     */
    @NonNull
    public static CharSequence getPermissionDescription(@NonNull Activity activity, @NonNull String permission) {
        // Formats the permission_description resource with the one display name of this
        // permission.
        return activity.getString(R.string.permission_description, getPermissionName(activity, permission));
    }
}
