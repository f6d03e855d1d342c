/*
 * Reports connectivity from the ConnectivityManager's active network: whether it is connected, and
 * which broad type it is. The enum carries int values that are handed to web pages.
 */
package com.app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /** 网络类型, value 为提供给网页的数值 */
    public enum NetworkType {
        NONE(0), WIFI(1), MOBILE(2), OTHER(3);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private NetworkUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled the same as having no active network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** 当前是否有可用的网络连接 */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network that is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * isAvailable and isNetworkConnected both run exactly the same check as isNetworkAvailable.
     */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // This is the same test as isNetworkAvailable, so NONE is returned exactly when
        // isNetworkAvailable is false.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            // Ethernet, Bluetooth, VPN and any other types all map to OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}
