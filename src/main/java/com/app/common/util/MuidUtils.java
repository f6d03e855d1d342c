/*
 * Produces a stable device hash: the MD5 hex of ANDROID_ID, or of a random UUID when ANDROID_ID is
 * missing. getMuid() caches the result in memory and in the default preferences, so later calls
 * and later launches return the same string.
 */
package com.app.common.util;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * muid: 设备标识的 MD5
 */
public class MuidUtils {

    private static final String KEY_MUID = "muid";

    /**
     * In-memory copy. It is only written inside the synchronized getMuid(), so one value is
     * generated per process.
     */
    private static String muid;

    /** 设备标识 */
    public static class DeviceIdInfo {
        /**
         * The raw ANDROID_ID; getDeviceIdInfo never creates an instance with an empty id.
         */
        public final String id;

        public DeviceIdInfo(String id) {
            this.id = id;
        }
    }

    private MuidUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 本机 muid. 首次由 ANDROID_ID 生成 (取不到时用随机 UUID) 并保存, 之后保持不变
     */
    public static synchronized String getMuid() {
        if (muid == null) {
            String saved = PrefsUtils.getString(KEY_MUID, null);
            if (TextUtils.isEmpty(saved)) {
                DeviceIdInfo info = getDeviceIdInfo();
                // The UUID fallback keeps the input non-empty, so the hash is null only if MD5 is
                // unavailable.
                saved = getMuid(info != null ? info.id : UUID.randomUUID().toString());
                PrefsUtils.putString(KEY_MUID, saved);
            }
            muid = saved;
        }
        return muid;
    }

    /** 指定标识对应的 muid; 标识为空时返回 null */
    public static String getMuid(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, even when the byte is negative, so
                // the result is always 32 characters; for example, byte 0x0a gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 设备标识 (ANDROID_ID); 取不到时返回 null */
    @SuppressLint("HardwareIds")
    public static DeviceIdInfo getDeviceIdInfo() {
        String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated the same as a missing one.
        return TextUtils.isEmpty(id) ? null : new DeviceIdInfo(id);
    }
}
