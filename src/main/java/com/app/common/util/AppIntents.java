/*
 * Builds and checks Intents by asking the PackageManager which activity would handle them,
 * including the app-market details link.
 */
package com.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 常用 Intent
 */
public class AppIntents {

    private AppIntents() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 应用商店详情页; 没有任何商店能打开时返回 null */
    public static Intent getMarketIntent(Context context, String pkg) {
        return getMarketIntent(context, pkg, null);
    }

    /**
     * @param storePkg 指定的商店包名, 为空时由系统选择
     */
    public static Intent getMarketIntent(Context context, String pkg, String storePkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets the intent be started from a non-Activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(storePkg)) {
            intent.setPackage(storePkg);
        }
        // Resolving before returning gives callers null instead of an ActivityNotFoundException
        // when no store, or not the named store, can open market links.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    /** 是否有默认打开该 Intent 的应用 (不会弹出选择器) */
    public static boolean hasDefaultHandler(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With MATCH_DEFAULT_ONLY, a resolved package of "android" is the system chooser, which
        // means no single default app is set, so it counts as having no handler.
        return info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName);
    }
}
