/*
 * Gives two separate measures of the space at the top of the screen. The cutout inset comes from
 * live window insets, and the status bar height comes from a platform dimension resource.
 */
package notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Heights at the top of the screen that content must keep clear of.
 */
public class SafeAreaHelper {

    /** The display cutout's top inset in px (API 28+); 0 without a cutout or before layout. */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // getRootWindowInsets returns null while the decor view is not attached, which yields 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** The status bar height in px, which covers the notch area. */
    public static int getSafeAreaTop(Context context) {
        // Looks up the platform dimension by name at runtime. An id of 0 means it was not found,
        // and that gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
