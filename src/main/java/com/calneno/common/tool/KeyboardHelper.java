/*
 * Hides the soft keyboard for one Activity. It passes the window token of the focused view, or of
 * the decor view when nothing has focus, to InputMethodManager.
 */
package com.calneno.common.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘辅助
 */
public class KeyboardHelper {
    private final Activity activity;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 隐藏软键盘
     */
    public void hide() {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        // Flags 0 puts no condition on hiding; if the service lookup returns null, nothing is
        // done.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
