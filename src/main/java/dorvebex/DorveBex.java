/*
 * Passes a JSON config to the Unity player by reflection, calling its static UnitySendMessage with
 * fixed target and method names and the JSON text.
 */
package dorvebex;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class DorveBex {
  public static void sendConfigToUnity(JSONObject config) {
    try {
      if (config == null) return;

      Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
      Method method =
          clazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
      // For a static method, invoke ignores the receiver argument. Any Throwable, such as a
      // missing Unity class, is swallowed.
      method.invoke(clazz, "TikTokInnerManager", "UpdateConfigFromNative", config.toString());
    } catch (Throwable ignore) {
      // 静默忽略
    }
  }
}
