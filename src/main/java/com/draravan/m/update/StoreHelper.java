/*
 * Opens an app store page for this app or for a given package. openFirstAvailableStore walks a
 * package list in order and asks openStoreIntent to start a market intent aimed at each installed
 * store, stopping at the first launch that starts. When none starts, it falls back to the Google
 * Play web page in an external app. getStorePackages supplies the default list, which
 * UpdateManager also sends as update channels.
 */
package com.draravan.m.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.app.common.util.AppIntents;
import com.app.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.util.AppUrlUtils;

/**
 * 应用商店相关处理
 */
public class StoreHelper {

    //------------------------------------------------------------------------------------------------------------------
    // 公开 - 方法


    /**
     * 跳转到应用的商店界面
     */
    public static boolean openStore(Context context) {
        return openStoreWithPackage(context, context.getPackageName());
    }

    public static boolean openStoreWithPackage(Context context, String packageName) {
        return openStoreIntent(context, packageName, null);
    }

    /**
     * 跳转到应用在 Google Play 的界面
     */
    public static boolean openGooglePlay(Context context) {
        return openGooglePlayUrl(context, context.getPackageName());
    }

    public static boolean openGooglePlayUrl(Context context, String packageName) {
        // The package name is appended as it is, e.g. package "a.b" gives a details page ending in
        // "?id=a.b".
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        return AppUrlUtils.loadUrlByExternalApp(context, url);
    }

    /**
     * Returns true only when a market intent was built and startActivity did not throw; a null
     * intent or any exception, such as no activity handling the intent, gives false so callers can
     * try another store.
     */
    public static boolean openStoreIntent(Context context, String packageName, String targetPackageName) {
        try {
            Intent intent = AppIntents.getMarketIntent(context, packageName, targetPackageName);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 查询是否有占主流的商店, 和跳转到应用的商店界面
     */
    public static void openAnyStore(Context context) {
        openFirstAvailableStore(context, getStorePackages());
    }

    public static void openFirstAvailableStore(Context context, List<String> packages) {
        // 查找可用的Store
        if (packages != null && packages.size() > 0) {
            // List order is the priority. A store that is installed but fails to start is skipped
            // for the next one.
            for (String pkg : packages) {
                if (AppUtils.isAppInstalled(pkg)) {
                    if (openStoreIntent(context, context.getPackageName(), pkg)) {
                        return;
                    }
                }
            }
        }
        // Reached for a null or empty list or when no listed store opened; its result is not
        // checked, so callers learn nothing of the outcome.
        openGooglePlay(context);
    }

    public static void requestInAppReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // Both steps run asynchronously; the review UI is launched only after the request task
        // succeeds, a failed request ends silently, and the launch result is only logged.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task2 -> {
                    LOG.d("GooglePlay", "Review in app is " + task2.isSuccessful());
                });
            }
        });
    }

    public static List<String> getStorePackages() {
        // A new list is built on each call, and its order sets both store priority in
        // openFirstAvailableStore and the channel order UpdateManager sends.
        List<String> list = new ArrayList<>();
        list.add("com.huawei.appmarket");
        list.add("com.sec.android.app.samsungapps");
        list.add("com.xiaomi.market");
        list.add("com.meizu.mstore");
        list.add(GOOGLE_PLAY_PACKAGE);
        list.add("com.amazon.venezia");
        list.add("com.aptoide.partners.softonicstore");

        return list;
    }

    //------------------------------------------------------------------------------------------------------------------
    // 公开 - 静态变量

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
}
