/*
 * Loads a whole asset file into a String through AppContextHolder's context.
 */
package com.app.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 中的配置文件
 */
public class AssetConfigUtils {

    private AssetConfigUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 以 UTF-8 读出 assets 文件内容; 文件不存在或读取失败返回 null */
    public static String readAsset(String name) {
        try (InputStream in = AppContextHolder.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1, so files of any size are collected
            // before decoding.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps multi-byte UTF-8 characters from being split at a
            // chunk boundary.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
