/*
 * A thin wrapper over KPSwitchConflictUtil for the chat input bar.
 */
package com.draravan.mobile.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * Keyboard/panel switching of the chat input bar, over KPSwitchConflictUtil: each trigger box
 * toggles between the panel and the keyboard of the edit text.
 */
public class PanelSwitchUtils {

    public static void attach(KPSwitchPanelLinearLayout panelRoot, CheckBox emojiTrigger, CheckBox moreTrigger,
                              EditText focusView, KPSwitchConflictUtil.SwitchClickListener listener) {
        // Each box is attached separately, with the same panel root, edit text and listener.
        KPSwitchConflictUtil.attach(panelRoot, emojiTrigger, focusView, listener);
        KPSwitchConflictUtil.attach(panelRoot, moreTrigger, focusView, listener);
    }

    public static void hidePanelAndKeyboard(View panelRoot) {
        // Hides the panel and the soft keyboard together.
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
    }
}
