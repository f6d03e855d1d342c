/*
 * Supplies the text and icon for the permission request screens, layered over DefaultInterceptor:
 * each getter returns the value set through its setter, or falls back to the parent's value when
 * that field is null. requestPermissions chooses between the parent's request flow and
 * requestWithCustomUi using customEnabled. The setters return this so they can be chained before
 * the object is installed as an interceptor.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 应用：自定义权限申请页面
 */
public class CustomPermissionUi extends DefaultInterceptor {
    // 是否使用自定义页面
    private boolean customEnabled;
    // 自定义权限组标题
    private String groupTitle;
    // 自定义权限组描述
    private String groupDescription;
    // 自定义图标
    private Drawable icon;
    // 自定义权限文字描述
    private String description;
    // 自定义标题
    private String title;


    /**
     * customEnabled starts false, so unless setCustomEnabled(true) was called the parent's request
     * flow runs unchanged.
     */
    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull List<String> allPermissions, @Nullable OnPermissionCallback callback) {
        if (customEnabled) {
            requestWithCustomUi(activity, allPermissions, callback);
        } else {
            super.requestPermissions(activity, allPermissions, callback);
        }
    }

    /**
     * Each getter below tests only for null, so setting an empty string still overrides the
     * parent's text. Passing null to a setter restores the parent's value.
     */
    @Nullable
    @Override
    public final Drawable getIcon(@NonNull Activity activity, @NonNull String permission) {
        // One icon is used for every permission, whichever permission string is asked for.
        if (icon != null) return icon;
        return super.getIcon(activity, permission);
    }

    @NonNull
    @Override
    public final CharSequence getDescription(@NonNull Activity activity, @NonNull String permission) {
        if (description != null) return description;
        return super.getDescription(activity, permission);
    }

    @NonNull
    @Override
    public final CharSequence getTitle(@NonNull Activity activity, @NonNull String permission) {
        if (title != null) return title;
        return super.getTitle(activity, permission);
    }

    /**
     * The group getters ignore which permissions are in the list once a custom value is set.
     */
    @Nullable
    @Override
    public final CharSequence getGroupTitle(@NonNull Activity activity, @NonNull List<String> permission) {
        if (groupTitle != null) return groupTitle;
        return super.getGroupTitle(activity, permission);
    }

    @Nullable
    @Override
    public final CharSequence getGroupDescription(@NonNull Activity activity, @NonNull List<String> group) {
        if (groupDescription != null) return groupDescription;
        return super.getGroupDescription(activity, group);
    }

    public CustomPermissionUi setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
        return this;
    }

    public CustomPermissionUi setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
        return this;
    }

    public CustomPermissionUi setCustomEnabled(boolean customEnabled) {
        this.customEnabled = customEnabled;
        return this;
    }

    public CustomPermissionUi setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public CustomPermissionUi setDescription(String description) {
        this.description = description;
        return this;
    }

    public CustomPermissionUi setTitle(String title) {
        this.title = title;
        return this;
    }
}
