/*
 * onLeaveStart stores a timestamp, and onLeaveEnd turns it into a debug log of elapsed
 * milliseconds before calling LaunchTimeRecorder.recordEnd. The single instance keeps only that
 * timestamp, so onLeaveStart must come first.
 */
package tracking;

import android.app.Activity;
import android.os.SystemClock;

import com.app.common.util.LaunchTimeRecorder;
import com.draravan.mobile.util.AppEnvUtils;

/**
 * Times the splash screen's hand-over to the next page; its end also marks the launch as
 * finished for the crash check of the next start.
 */
public class PageTransitionTracker {
    private static final PageTransitionTracker INSTANCE = new PageTransitionTracker();

    private long leaveStart;

    public static PageTransitionTracker getInstance() {
        return INSTANCE;
    }

    public void onLeaveStart(Activity activity) {
        leaveStart = SystemClock.elapsedRealtime();
    }

    public void onLeaveEnd(Activity activity) {
        AppEnvUtils.logDebug(activity.getClass().getSimpleName() + " left in "
                + (SystemClock.elapsedRealtime() - leaveStart) + "ms");
        // Runs on every call, not only the first.
        LaunchTimeRecorder.recordEnd();
    }
}
