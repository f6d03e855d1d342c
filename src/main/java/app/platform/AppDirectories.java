package app.platform;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/** Class for safely accessing platform-independent access to app data directories. */
public final class AppDirectories {

  /**
   * Gets the path to the application-specific cache directory.
   *
   * @param context the context.
   * @return the path to the application-specific cache directory as a string.
   */
  @NonNull
  public static String getCacheDirPath(@NonNull Context context) {
    // Prefers the code cache dir, then the cache dir, then a path under the data dir.
    File codeCacheDir = context.getCodeCacheDir();
    // Falls back to the plain cache dir when the code cache dir is null.
    if (codeCacheDir == null) {
      codeCacheDir = context.getCacheDir();
    }

    final File cacheDir;
    if (codeCacheDir != null) {
      cacheDir = codeCacheDir;
    } else {
      // Used only when both are null, e.g. a data dir of /d gives /d/cache.
      cacheDir = new File(getDataDirPath(context), "cache");
    }
    return cacheDir.getPath();
  }

  private static String getDataDirPath(Context context) {
    return context.getDataDir().getPath();
  }

  /**
   * Gets the path to the application-specific flutter directory.
   *
   * @param context the context.
   * @return the path to the application-specific flutter directory as a string.
   */
  @NonNull
  public static String getFlutterDirPath(@NonNull Context context) {
    // getDir creates the directory if it is missing and prefixes its name with app_, which the
    // fallback path below repeats.
    final File dir = context.getDir("flutter", Context.MODE_PRIVATE);

    final File flutterDir;
    if (dir != null) {
      flutterDir = dir;
    } else {
      flutterDir = new File(getDataDirPath(context), "app_flutter");
    }
    return flutterDir.getPath();
  }

  /**
   * Gets the path to the application-specific files directory.
   *
   * @param context the context.
   * @return the path to the application-specific files directory as a string.
   */
  @NonNull
  public static String getFilesDirPath(@NonNull Context context) {
    final File filesDir = context.getFilesDir();

    final File dir;
    if (filesDir != null) {
      dir = filesDir;
    } else {
      // Used only when getFilesDir returns null, e.g. a data dir of /d gives /d/files.
      dir = new File(getDataDirPath(context), "files");
    }
    return dir.getPath();
  }
}
