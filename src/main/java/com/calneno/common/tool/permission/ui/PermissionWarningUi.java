package com.calneno.common.tool.permission.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneno.common.R;
import com.calneno.common.tool.permission.PermissionUtils;

/**
 * 提示：权限申请警告界面定制
 */
public interface PermissionWarningUi {
    /**
     * 获取权限图标
     *
     * @param activity 当前 Activity 对象
     * @param permission 权限常量
     * @return {@link Drawable} 或 null
     */
    @Nullable
    default Drawable getIcon(@NonNull Activity activity, @NonNull String permission) {
        // Default icon from PermissionUtils. A null return hides the icon view.
        return PermissionUtils.getPermissionIcon(activity, permission);
    }

    /**
     * 获取权限描述
     *
     * @param activity 当前 Activity 对象
     * @param permission 权限常量
     * @return 描述文本
     */
    @NonNull
    default CharSequence getDescription(@NonNull Activity activity, @NonNull String permission) {
        // Default description from PermissionUtils. Implementations override this to change the
        // warning text.
        return PermissionUtils.getPermissionDescription(activity, permission);
    }

    /**
     * 获取权限名称
     *
     * @param activity 当前 Activity 对象
     * @param permission 权限常量
     * @return 名称文本
     */
    @NonNull
    default CharSequence getTitle(@NonNull Activity activity, @NonNull String permission) {
        // The title is the permission_warning string formatted with the permission's display name.
        return activity.getString(R.string.permission_warning, PermissionUtils.getPermissionName(activity, permission));
    }
}
