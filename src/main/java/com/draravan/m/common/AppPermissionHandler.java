/*
 * Supplies the permission dialog text by filling a string resource with the readable names of the
 * requested permissions; all other behavior comes from the base interceptor.
 */
package com.draravan.m.common;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draravan.m.lib.R;
import com.calneno.common.tool.permission.PermissionUtils;

import java.util.List;

public class AppPermissionHandler extends com.calneno.common.tool.permission.DefaultInterceptor {
    @Nullable
    @Override
    public CharSequence getPermissionMessage(@NonNull Activity activity, @NonNull List<String> who) {
        return activity.getString(
            R.string.permission_message_for_dialog,
            PermissionUtils.getPermissionNames(activity, who)
        );
    }
}
