/*
 * Runs a script in a WebView inside an if whose condition checks each prefix of the guard paths,
 * from the second part on. The last argument is the script and the others are dotted paths, and
 * the result is evaluated on the main thread.
 */
package org.apache.cordova.util;

import android.os.Looper;
import android.webkit.WebView;

/**
 * 向页面注入 js. 最后一个参数为脚本, 前面的参数为脚本用到的对象, 对象存在时才执行.
 * 例如 loadJavascript(webView, "window.GroupChat", "window.GroupChat.sleep()") 执行
 * if (window.GroupChat) { window.GroupChat.sleep() }
 */
public class JSUtils {

    public static void loadJavascript(final WebView webView, String... guardsThenScript) {
        if (webView == null || guardsThenScript == null || guardsThenScript.length == 0) {
            return;
        }
        String script = guardsThenScript[guardsThenScript.length - 1];
        if (script == null) {
            return;
        }
        if (script.startsWith("javascript:")) {
            // evaluateJavascript takes plain script, so the URL scheme prefix is removed.
            script = script.substring("javascript:".length());
        }
        StringBuilder condition = new StringBuilder();
        for (int i = 0; i < guardsThenScript.length - 1; i++) {
            // window.zzc.trigger -> window.zzc && window.zzc.trigger
            String[] parts = guardsThenScript[i].split("\\.");
            String path = parts[0];
            // Starts at the second part, so a guard without a dot adds nothing. "a.b.c" adds "a.b
            // && a.b.c", and several guards are joined by &&.
            for (int j = 1; j < parts.length; j++) {
                path = path + "." + parts[j];
                if (condition.length() > 0) {
                    condition.append(" && ");
                }
                condition.append(path);
            }
        }
        final String js = condition.length() == 0 ? script : "if (" + condition + ") { " + script + " }";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            // WebView calls belong on its UI thread, so calls from other threads are posted to the
            // view.
            webView.post(() -> webView.evaluateJavascript(js, null));
        }
    }
}
