/*
 * Wraps the system clipboard. It writes plain text under the label "text", and it reads the first
 * clip item only when a stored user setting allows it. The setting lives in the default
 * preferences, through PrefsUtils under KEY_READ_ENABLED, and defaults to allowed.
 */
package com.app.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.draravan.m.lib.R;

/**
 * 系统剪贴板
 */
public class ClipboardUtils {

    /** 用户是否允许应用读取剪贴板 */
    private static final String KEY_READ_ENABLED = "clipboard_read_enabled";

    private ClipboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static ClipboardManager getManager() {
        return (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(CharSequence text) {
        getManager().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** 复制, showToast 时提示已复制 */
    public static void copyText(CharSequence text, boolean showToast) {
        copyText(text);
        if (showToast) {
            ToastUtil.showToast(R.string.common_copied);
        }
    }

    public static void copyTextWithOptionalToast(CharSequence text, boolean showToast) {
        copyText(text, showToast);
    }

    /** 复制并提示 toast */
    public static void copyTextWithToast(String text, String toast) {
        copyText(text);
        // Shows the caller's own text with ToastUtil.show, whereas copyText(text, true) shows the
        // fixed common_copied string.
        ToastUtil.show(toast);
    }

    /** 剪贴板文本; 不允许读取或没有文本时返回 "" */
    public static String getClipText() {
        if (!isReadEnabled()) {
            return "";
        }
        ClipboardManager manager = getManager();
        ClipData clip = manager.getPrimaryClip();
        // A null clip and a clip with no items both return "", the same as when reading is
        // disabled.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text. Only the
        // first item is ever read.
        CharSequence text = clip.getItemAt(0).coerceToText(AppContextHolder.getContext());
        return text != null ? text.toString() : "";
    }

    public static boolean isReadEnabled() {
        // Defaults to true, so reading is allowed until setReadEnabled(false) has been stored.
        return PrefsUtils.getBoolean(KEY_READ_ENABLED, true);
    }

    public static void setReadEnabled(boolean enabled) {
        PrefsUtils.putBoolean(KEY_READ_ENABLED, enabled);
    }
}
