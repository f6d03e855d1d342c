package dordalio;

public final class BuildConfig {
  public static final boolean debugEnabled = false;

  public static final String libraryPackageName = "cn.dreamtobe.dordalio";

  public static final String buildType = "release";
}
