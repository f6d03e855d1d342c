/*
 * Maps activity resume and pause, and fragment show and hide, onto the same two private handlers,
 * so activities and fragments produce identical events. Callers use the single instance from
 * getInstance, which keeps no state.
 */
package tracking;

import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.model.VisibilityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Page visibility for tracking: each page (activity or fragment) that shows or hides is posted on
 * EventBus as a VisibilityEvent with its class name as route, and a shown page is tracked as a
 * screen view.
 */
public class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed(Object activity) {
        onShown(activity);
    }

    public void onActivityPaused(Object activity) {
        onHidden(activity);
    }

    public void onFragmentShown(Object fragment) {
        onShown(fragment);
    }

    public void onFragmentHidden(Object fragment) {
        onHidden(fragment);
    }

    private void onShown(Object page) {
        // The full class name is the route, so two pages of the same class produce the same route.
        EventBus.getDefault().post(new VisibilityEvent(VisibilityEvent.VISIBILITY_STATUS_SHOW, page.getClass().getName()));
        SensorsTracker.getInstance().trackScreen(page);
    }

    private void onHidden(Object page) {
        // Hides are only posted; nothing is tracked for them.
        EventBus.getDefault().post(new VisibilityEvent(VisibilityEvent.VISIBILITY_STATUS_HIDE, page.getClass().getName()));
    }
}
