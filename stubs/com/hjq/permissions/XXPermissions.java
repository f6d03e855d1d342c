// Stand-in for XXPermissions (com.hjq.permissions).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests through the Activity; the outcome reaches an
 * OnPermissionCallback.
 */
public final class XXPermissions {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private static IPermissionInterceptor sInterceptor;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static IPermissionInterceptor getInterceptor() {
        if (sInterceptor == null) {
            sInterceptor = new IPermissionInterceptor() {
            };
        }
        return sInterceptor;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (!this.permissions.contains(permission)) this.permissions.add(permission);
            }
        }
        return this;
    }

    /** Skips the library's debug checks of the manifest; nothing to skip here. */
    public XXPermissions unchecked() {
        return this;
    }

    /** Already granted permissions are answered at once; the rest go to the system dialog. */
    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor chosen = interceptor != null ? interceptor : getInterceptor();
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            if (callback != null) callback.onDenied(new ArrayList<>(permissions), false);
            return;
        }
        if (isGranted(activity, permissions)) {
            chosen.grantedPermissions(activity, permissions, permissions, true, callback);
            return;
        }
        chosen.requestPermissions(activity, permissions, callback);
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, String[]... groups) {
        return isGranted(context, flatten(groups));
    }

    public static boolean isPermanentDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (PermissionFragment.isPermanentDenied(activity, permission)) return true;
        }
        return false;
    }

    public static boolean isPermanentDenied(Activity activity, String... permissions) {
        return isPermanentDenied(activity, Arrays.asList(permissions));
    }

    public static boolean isPermanentDenied(Activity activity, String[]... groups) {
        return isPermanentDenied(activity, flatten(groups));
    }

    static boolean isGranted(Context context, String permission) {
        // before Android 13 the notification permission is the app's notification switch
        if (POST_NOTIFICATIONS.equals(permission) && Build.VERSION.SDK_INT < 33) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        // Only the notification permission gets a special check here; XXPermissions checks special
        // permissions such as overlay or all-files access through their own system calls rather
        // than checkPermission.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> flatten(String[]... groups) {
        List<String> list = new ArrayList<>();
        for (String[] group : groups) list.addAll(Arrays.asList(group));
        return list;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
