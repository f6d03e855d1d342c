/*
 * Static helpers on top of the common AppUtils. They cover a hidden test entrance in a float
 * window, opening the store, quote escaping, server and channel checks, and preference-backed
 * switches for host replacement and the web cache. They also bind a copyable service code and set
 * up the status bar. AppLinkRouter.replaceHost reads the host switch kept here. The web cache
 * switch can only be changed on debuggable builds and is always on elsewhere.
 */
package com.draravan.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravan.m.common.App;
import com.draravan.m.feature.test.FunTestActivity;
import com.draravan.m.lib.R;
import com.draravan.m.network.NetworkEnvironment;
import com.yhao.floatwindow.FloatWindow;
import com.app.common.util.AppContextHolder;
import com.app.common.util.AppIntents;
import com.app.common.util.ClipboardUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.PrefsUtils;
import com.app.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

public class AppUtils extends com.app.common.util.AppUtils {

    public static final String TAG = "appUtils";

    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 隐藏测试功能入口 */
    public static void hideFunTestEntrance() {
        // The float window tag is FunTestActivity's canonical name, the same tag
        // attachFunTestEntrance creates it with.
        String tag = FunTestActivity.class.getCanonicalName();
        FloatWindow.destroy(tag);
    }

    public static int getAppVersion() {
        return 1;
    }

    /**
     * 在应用商店中打开指定应用
     */
    public static boolean openInStore(Context context, String targetPkg) {
        // An empty package means this app. Google Play is asked first; if that start throws, the
        // package is cleared so any store can take the intent. Returns false only when no market
        // intent exists.
        boolean startView = false;
        if (TextUtils.isEmpty(targetPkg)) {
            targetPkg = context.getPackageName();
        }
        Intent intent = AppIntents.getMarketIntent(context, targetPkg);
        if (null != intent) {
            try {
                // 请求使用GooglePlay 打开应用商店
                context.startActivity(intent.setPackage("com.android.vending"));
            } catch (Exception e) {
                // 防止找不到GooglePlay 市场，将全部应用商品全部列出供选择
                context.startActivity(intent.setPackage(null));
            }
            startView = true;
        }
        return startView;
    }

    public static String escapeQuotes(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("\\")) {
                // Backslashes are doubled before quotes are escaped. In the other order, the
                // backslash added before a quote would be doubled as well. For example, a'b\
                // becomes a\'b\\. Null or empty text is returned unchanged.
                text = text.replaceAll("\\\\", "\\\\\\\\"); // \\ -> \\\\
            }
            if (text.contains("'")) {
                text = text.replaceAll("'", "\\\\'"); // ' -> \'
            }
        }
        return text;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isReleaseServer() {
        // Any environment that is not the test environment counts as release.
        return !NetworkEnvironment.isTestEnvironment();
    }

    /**
     * 是否默认渠道
     */
    public static boolean isDefaultChannel() {
        String channelCode = ChannelUtils.getChannel();
        // Compares the channel from ChannelUtils with the default channel string resource.
        return TextUtils.equals(AppContextHolder.getContext().getString(R.string.channel_value_default), channelCode);
    }

    /** 是否启用域名替换 */
    public static boolean isHostReplaceEnabled() {
        return PrefsUtils.getBoolean("isReplaceHostEnabled", false);
    }

    /** 是否启用网页缓存 */
    public static boolean isWebCacheEnabled(Context context) {
        // Non-debuggable builds always have caching on. Debuggable builds read the
        // isWebCahceEnabled preference, which defaults to true.
        return ListUtil.isDebuggable(context) ? PrefsUtils.getBoolean("isWebCahceEnabled", true) : true;
    }

    /** 用户是否有激活行为 */
    public static boolean isAppActivated() {
        return PrefsUtils.getBoolean("app_activate", false);
    }

    /** 设置是否启用域名替换 */
    public static void setHostReplaceEnabled(boolean enable) {
        PrefsUtils.putBoolean("isReplaceHostEnabled", enable);
    }

    /**
     * 服控码
     *
     * @param tvServiceCode 服控码展示控件
     * @return 是否用服控码
     */
    public static boolean bindServiceCode(TextView tvServiceCode) {
        // A long press copies the text when there is any; on empty text it returns false, so the
        // press is not consumed. The listener is set even when no code ends up shown.
        tvServiceCode.setOnLongClickListener(
                v -> {
                    CharSequence text = tvServiceCode.getText();
                    if (!TextUtils.isEmpty(text)) {
                        ClipboardUtils.copyText(text, true);
                        return true;
                    }
                    return false;
                });
        // The code is the account's user action id. Without one, the view is cleared and false is
        // returned.
        String serviceCode = App.getInstance().getAccount().getUserActionId();
        if (TextUtils.isEmpty(serviceCode)) {
            tvServiceCode.setText("");
            return false;
        }
        String serviceCodeText =
                tvServiceCode.getContext().getString(R.string.service_code_format, serviceCode);
        tvServiceCode.setText(serviceCodeText);
        return true;
    }

    /**
     * boolean 全屏纯白 or 半透明 tobar
     */
    public static boolean adjustStatusBar(Activity activity) {
        // If setLightMode succeeds, the bar is set white with 0 as the last argument and true is
        // returned. Otherwise 70 is passed instead and false is returned.
        if (StatusBarUtils.setLightMode(activity, true)) {
            StatusBarUtils.setColor(activity, Color.WHITE, 0);
            return true;
        } else {
            StatusBarUtils.setColor(activity, Color.WHITE, 70);
            return false;
        }
    }

    /**
     * 设置测试功能按钮 连击10次 显示到悬浮窗按钮
     */
    public static void attachFunTestEntrance(View button) {
        // Only the tenth counted click acts. An existing float window with the same tag is reused;
        // otherwise a 48dp button is built on the application context, so the window does not hold
        // the clicked view's activity.
        ViewUtils.setOnMultiClickListener(
                button,
                300L,
                (view, clickCount) -> {
                    if (clickCount != 10) {
                        return;
                    }
                    final String tag = FunTestActivity.class.getCanonicalName();
                    com.yhao.floatwindow.IFloatWindow floatWindow = FloatWindow.get(tag);
                    if (floatWindow == null) {
                        Context appContext = view.getContext().getApplicationContext();
                        ImageView floatButton = new ImageView(appContext);
                        floatButton.setImageResource(R.drawable.icon_fun_test_entrance);
                        floatButton.setOnClickListener(
                                v -> {
                                    // The button opens the test screen from whichever activity is
                                    // current at click time.
                                    Activity activity = App.getInstance().getCurrentActivity();
                                    activity.startActivity(FunTestActivity.createIntent(activity));
                                });
                        int buttonSize = DensityUtils.dp2px(48.0F);
                        floatWindow =
                                FloatWindow.with(appContext)
                                        .setTag(tag)
                                        .setView(floatButton)
                                        .setWidth(buttonSize)
                                        .setHeight(buttonSize)
                                        .setX(0, 0f)
                                        .setY(1, 0.25f)
                                        .setFilter(false, FunTestActivity.class)
                                        .build();
                    }
                    floatWindow.show();
                });
    }

    /** 设置网页缓存功能 */
    public static void setWebCacheEnabled(Context context, boolean enable) {
        // Writes only on debuggable builds, matching isWebCacheEnabled, which ignores the
        // preference elsewhere.
        if (ListUtil.isDebuggable(context)) {
            PrefsUtils.putBoolean("isWebCahceEnabled", enable);
        }
    }
}
