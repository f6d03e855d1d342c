// Stand-in for XXPermissions (com.hjq.permissions): request outcome.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** allGranted is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain is true when some permission was denied with "don't ask again". */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
