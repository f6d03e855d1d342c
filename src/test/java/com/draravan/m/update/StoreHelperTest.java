/*
 * Checks StoreHelper against Robolectric's package manager. store() registers an activity that
 * handles market: VIEW intents for a package, which makes the helper see that store as installed.
 * The first test covers the web fallback with no store, then which store is chosen when two are
 * installed. The second checks that an in-app review request with no store present only logs and
 * starts nothing.
 */
package com.draravan.m.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A store app that opens market:// links (UpdateManagerTest installs one too). */
    static void store(String pkg) {
        ComponentName page = new ComponentName(pkg, pkg + ".Details");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(page, filter);
    }

    @Test
    public void anyStoreOpensTheFirstInstalledStoreInOrderElseThePlayWebPage() throws Exception {
        StoreHelper.openAnyStore(app);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        // Both stores are installed with Play first, yet the second package is opened, so the
        // helper's own ranking decides, not install order.
        store(StoreHelper.GOOGLE_PLAY_PACKAGE);
        store("com.sec.android.app.samsungapps");
        StoreHelper.openAnyStore(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.android.app.samsungapps", opened.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), opened.getDataString());
    }

    @Test
    public void inAppReviewWithoutThePlayStoreIsSkipped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreHelper.requestInAppReview(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // the review library was asked for this app, and found no Play Store to show the review
        assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.endsWith("requestInAppReview (" + app.getPackageName() + ")"));
        // Neither the activity nor the application started anything, so no review screen or store
        // page opened as a fallback.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
