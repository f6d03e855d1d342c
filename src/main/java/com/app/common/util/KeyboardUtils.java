/*
 * Hides the soft keyboard of the window that a given view belongs to.
 */
package com.app.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    private KeyboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 隐藏 view 所在窗口的软键盘 */
    public static void hideSoftInput(Context context, View view) {
        // A null view does nothing. When the view is present, the context must be non-null.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token identifies which window's input to hide. Flags 0 sets no extra
            // conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
