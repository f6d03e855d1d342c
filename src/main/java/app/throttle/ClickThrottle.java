package app.throttle;

import com.app.common.util.DateUtil;

public class ClickThrottle {

    /**
     * Shared by every caller in the process and starts at 0, so the first call usually passes.
     */
    private static long lastTimeMillis;

    /**
     * Uses a one-second window.
     */
    public static boolean isThrottled() {
        return isThrottledFor(1000);
    }

    // True while still inside the window since the last accepted call; otherwise records this call.
    public static boolean isThrottledFor(long duration) {
        long currentTimeMillis = DateUtil.currentTimeMillis();
        long deltaTimeMillis = currentTimeMillis - lastTimeMillis;

        if (deltaTimeMillis < duration) {
            return true;
        } else {
            lastTimeMillis = currentTimeMillis;
            return false;
        }
    }
}
