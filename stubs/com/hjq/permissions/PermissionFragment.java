// Stand-in for XXPermissions (com.hjq.permissions).
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks the system for the permissions and hands the answer to the interceptor.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 1025;

    private List<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private boolean requested;

    static void beginRequest(Activity activity, List<String> permissions,
                             IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) return;
        requested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every permission, special ones included, goes to this one runtime dialog;
            // XXPermissions instead opens the settings page for special permissions such as
            // overlay or all-files access, which this dialog cannot grant.
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        } else {
            onRequestPermissionsResult(REQUEST_CODE, permissions.toArray(new String[0]), new int[0]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        if (requestCode != REQUEST_CODE) return;
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= isPermanentDenied(activity, permission);
            }
        }
        if (activity != null) {
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (!granted.isEmpty()) {
            interceptor.grantedPermissions(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissions(activity, permissions, denied, never, callback);
        }
    }

    /** Denied and the system will no longer show its dialog for it. */
    static boolean isPermanentDenied(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }
}
