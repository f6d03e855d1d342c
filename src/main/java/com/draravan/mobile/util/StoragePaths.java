/*
 * Static helpers that build app directory and file paths under the roots from StorageUtils,
 * creating a directory when it is missing and returning the path string. The mkdir results are
 * ignored, so callers get the path even when creation failed.
 */
package com.draravan.mobile.util;

import android.os.Environment;

import com.draravan.m.common.NativeConstants;
import com.app.common.util.StorageUtils;

import java.io.File;

/**
 * 应用使用的一些文件夹和文件路径.
 */
public class StoragePaths extends StorageUtils {

    /** 工具类不允许实例化 */
    private StoragePaths() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    //------------------------------------------------------------------------------------------------------------------
    // 文件路径

    /**
     * 临时目录, 不存在时创建
     */
    public static String getDataDir() {
        String path;
        // Uses external storage when it is mounted, else the system data directory; mkdir creates
        // only the last level, so its parent must already exist.
        if (isSdCardMounted()) {
            path = getSdCardPath() + NativeConstants.TEMP_DIR;
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + NativeConstants.TEMP_DIR;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    /**
     * 配置文件目录
     */
    public static String getConfigDir() {
        String path = getFilesRootPath() + File.separator + "configs";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 电话号码配置文件
     */
    public static String getPhoneCodeFile() {
        // Calling getConfigDir creates the configs directory, but not the file itself.
        return getConfigDir() + File.separator + "phone_code.json";
    }

    /**
     * ad files
     */
    public static String getAdvertDir() {
        // Release and non-release servers use separate folders, so their cached ad files never
        // mix.
        String path = getCacheRootPath() + File.separator + (AppUtils.isReleaseServer() ? "advert" : "advert-dev");
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }


}
