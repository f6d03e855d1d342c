/*
 * Builds app storage paths. It prefers the app-specific external directories when external storage
 * is mounted, and falls back to the internal ones when storage is not mounted or the external
 * directory is null. Paths are returned as strings, and nothing here creates the directories.
 */
package com.app.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储路径. SD 卡可用时使用应用的外部目录, 否则使用内部目录
 */
public class StorageUtils {

    /** 拍照目录, 拼在 getRootPath() 之后 */
    public static final String PHOTO_DIR = File.separator + "photo";

    /** 缓存文件夹名 */
    private static final String CACHE_DIR = "cache";

    /** 录音目录名 */
    private static final String AUDIO_DIR = "audio";

    /**
     * The constructor is protected and does not throw, so the class can be subclassed.
     */
    protected StorageUtils() {
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        // Root of the shared external storage, not an app-specific directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 应用根目录: Android/data/包名 或 /data/data/包名 */
    public static String getRootPath() {
        // The parent of the files directory; for example, .../Android/data/pkg/files gives
        // .../Android/data/pkg.
        return new File(getFilesRootPath()).getParent();
    }

    /** 应用文件目录 */
    public static String getFilesRootPath() {
        Context context = AppContextHolder.getContext();
        // getExternalFilesDir can still return null while storage is mounted, which the null check
        // below covers.
        File dir = isSdCardMounted() ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** 应用缓存目录 */
    public static String getCacheRootPath() {
        Context context = AppContextHolder.getContext();
        File dir = isSdCardMounted() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /** 应用自己的缓存文件夹, 在缓存目录之下 (不会自动创建, 应用启动时创建) */
    public static String getCacheDirPath() {
        return getCacheRootPath() + File.separator + CACHE_DIR;
    }

    /** 同 getCacheDirPath, 应用未初始化时返回 null */
    public static String getCacheDir() {
        // Checks the context first, so a call before AppContextHolder.init returns null instead of
        // throwing inside getCacheDirPath.
        return AppContextHolder.getContext() != null ? getCacheDirPath() : null;
    }

    /** 录音文件目录 (不会自动创建) */
    public static String getAudioDirPath() {
        // Built on getFilesRootPath, so this path moves between external and internal storage as
        // the mount state changes.
        return getFilesRootPath() + File.separator + AUDIO_DIR;
    }
}
