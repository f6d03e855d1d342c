/*
 * Reads flags for native pages from one query parameter of a URL; the parameter's name comes from
 * the CordovaEx configuration and its value is a comma-separated list. getZZCAppArg finds the
 * value and hasArg tests for a whole item while ignoring case. Each public check tests one fixed
 * flag through these helpers, so every check parses the URL again. The class also compares URLs
 * without their fragment and trailing slashes, and opens URLs in another app.
 */
package org.apache.cordova.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.ex.CordovaEx;

/**
 * 解析链接中的 App 参数(ERCAppArg), 多个值以逗号分隔, 不区分大小写.
 * 例如 https://m.example/?ERCAppArg=topBar_Remove,webviewStart_StatusBar,nogobackbtn
 */
public class AppUrlUtils {

    /**
     * @return ERCAppArg 的值, 没有时返回 null
     */
    public static String getZZCAppArg(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Parsing errors, and URIs with no hierarchical query such as mailto: ones, end in the
            // catch and give null.
            Uri uri = Uri.parse(url);
            String argName = CordovaEx.getInstance().getZZCAppArg();
            for (String name : uri.getQueryParameterNames()) {
                // Parameter names match ignoring case, and the first match's value is returned
                // even when it is empty.
                if (argName.equalsIgnoreCase(name)) {
                    return uri.getQueryParameter(name);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * @return 以 prefix 开头的那一项, 例如 ("topbarstyle_car,nogobackbtn", "topbarstyle_") 得到 "topbarstyle_car"
     */
    public static String findValueFromArg(String argValue, String prefix) {
        if (TextUtils.isEmpty(argValue)) {
            return null;
        }
        for (String item : argValue.split(",")) {
            String value = item.trim();
            // Prefix matching is case sensitive; callers lowercase the value when case must not
            // matter.
            if (value.startsWith(prefix)) {
                return value;
            }
        }
        return null;
    }

    private static boolean hasArg(String url, String arg) {
        String value = getZZCAppArg(url);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String item : value.split(",")) {
            // An item must equal the flag, ignoring case and surrounding spaces: "NoGoBackBtn "
            // matches "nogobackbtn", but "nogobackbtn2" does not.
            if (arg.equalsIgnoreCase(item.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 带锚点参数的链接不在首页打开
     */
    public static boolean hasAnchorParam(String url) {
        return hasArg(url, "anchor");
    }

    /**
     * 每次都在新的浏览器页面中打开
     */
    public static boolean multiplePage(String url) {
        return hasArg(url, "multiplePage");
    }

    /**
     * openByBrowser_1 用外部应用打开, openByBrowser_2 交给 LinkActivity
     *
     * @return "1"、"2", 没有时返回 null
     */
    public static String getOpenByBrowserArg(String url) {
        String value = getZZCAppArg(url);
        // Lowercased so that any spelling of the prefix matches: "openByBrowser_1" becomes
        // "openbybrowser_1" and then "1".
        String item = value == null ? null : findValueFromArg(value.toLowerCase(), "openbybrowser_");
        return item == null ? null : item.substring("openbybrowser_".length());
    }

    /**
     * 回到页面时刷新
     */
    public static boolean shouldRefreshOnResume(String url) {
        return hasArg(url, "refreshOnResume");
    }

    /**
     * 页面加载完成后关闭上一个页面
     */
    public static boolean shouldRemovePreviousPage(String url) {
        return hasArg(url, "removePreviousPage");
    }

    /**
     * 返回时不回退网页历史, 直接关闭页面
     */
    public static boolean backToPreviousPageIgnoreHistory(String url) {
        return hasArg(url, "ignoreHistory");
    }

    /**
     * 隐藏返回按钮
     */
    public static boolean shouldHideBackBtn(String url) {
        return hasArg(url, "nogobackbtn");
    }

    /**
     * 导航栏组合: topBar_Remove 隐藏导航栏, topBar_Transparent 透明导航栏, 二者 WebView 从顶部开始;
     * webviewStart_StatusBar 使 WebView 从状态栏下方开始. 默认显示导航栏, WebView 从导航栏下方开始.
     */
    public static TopbarCombination topbarCombination(String url) {
        TopbarCombination combination = new TopbarCombination();
        // topBar_Remove wins over topBar_Transparent when both are present.
        if (hasArg(url, "topBar_Remove")) {
            combination.visibility = 1;
            combination.webViewStart = 0;
        } else if (hasArg(url, "topBar_Transparent")) {
            combination.visibility = 2;
            combination.webViewStart = 0;
        } else {
            combination.visibility = 0;
            combination.webViewStart = 2;
        }
        // Applied after the visibility choice, so it overrides webViewStart in every branch.
        if (hasArg(url, "webviewStart_StatusBar")) {
            combination.webViewStart = 1;
        }
        return combination;
    }

    /**
     * 忽略 # 之后的部分和末尾的 /, 比较两个链接
     */
    public static boolean equalsUrl(String url1, String url2) {
        if (url1 == null || url2 == null) {
            // null on either side gives false, even when both are null.
            return false;
        }
        return TextUtils.equals(normalize(url1), normalize(url2));
    }

    private static String normalize(String url) {
        // Drops the fragment, then every trailing slash: "a/b//#x" becomes "a/b".
        int index = url.indexOf('#');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 用外部应用(浏览器、应用市场等)打开链接
     */
    public static boolean loadUrlByExternalApp(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a Context that is not an activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
