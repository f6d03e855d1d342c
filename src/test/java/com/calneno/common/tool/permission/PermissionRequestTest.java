/*
 * Drives PermissionRequest end to end under Robolectric. request() starts a request on a fresh
 * FragmentActivity, with callbacks that append to the shared outcome list. The first test clicks
 * through the app's explanatory dialog, captures the system permission intent and replies to it
 * through answer(), then checks the recorded outcome and that the warning fragment appears and
 * goes away. A second test checks that the settings screen keeps its list rows when recreated.
 */
package com.calneno.common.tool.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;
import com.calneno.common.tool.permission.ui.PermissionSettingsActivity;
import com.calneno.common.tool.permission.ui.PermissionSettingsInfo;
import com.calneno.common.tool.permission.ui.PermissionWarningFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * Each callback appends one string, so the list's toString shows both what was reported and in
     * what order; JUnit builds a new test object per method, so the list starts empty in every
     * test.
     */
    private final List<String> outcome = new ArrayList<>();

    private FragmentActivity request(String... permissions) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PermissionRequest.with(activity).requestPermissionsVarargs(permissions)
                .setGrantedCallback(granted -> outcome.add("granted " + granted))
                .setDeniedCallback((denied, never) -> outcome.add("denied " + denied + " " + never))
                .start();
        // Idling runs the work start() posted, so the first dialog or intent already exists when
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The system dialog's answer, as the device gives it for the permissions asked. */
    private static void answer(Activity activity, Intent dialog) {
        // The results are built from the current permission state rather than fixed values, so a
        // test sets grants or denials on the application shadow first; results[i] always belongs
        // to names[i].
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = activity.checkSelfPermission(names[i]);
        // The reply goes back to whatever started this intent, carrying the names and results
        // extras in the shape of a real permission answer.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object banner(FragmentActivity activity) {
        // Null when no fragment with the warning fragment's canonical class name as tag is
        // attached.
        return activity.getSupportFragmentManager().findFragmentByTag(PermissionWarningFragment.class.getCanonicalName());
    }

    @Test
    public void asksTheSystemWithTheBannerUpAndPassesTheDenialOn() {
        FragmentActivity activity = request(Manifest.permission.CAMERA);
        // the app's interceptor explains first; its OK goes on to the system dialog
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        assertNotNull(banner(activity));

        // This must come before answer(), which reads checkSelfPermission to build the results.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answer(activity, dialog);
        // A full second of looper time lets delayed main-thread work run before the outcome and
        // the banner are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The denied callback got the list holding only CAMERA, and true as its second argument.
        assertEquals("[denied [android.permission.CAMERA] true]", outcome.toString());
        assertNull(banner(activity));
    }

    /**
     * Gives the recreation test its own activity class to launch in place of
     * PermissionSettingsActivity.
     */
    public static class Settings extends PermissionSettingsActivity {
    }

    @Test
    public void settingsScreenKeepsItsRowsWhenRecreated() {
        // The info travels as an extra keyed by PermissionSettingsInfo's simple class name.
        PermissionSettingsInfo info = PermissionSettingsActivity.createInfo(RuntimeEnvironment.getApplication(),
                new String[] {Manifest.permission.CAMERA}, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class)
                .putExtra(PermissionSettingsInfo.class.getSimpleName(), info);
        // recreate() destroys and rebuilds the activity, so the count checked afterwards comes
        // from the rebuilt screen; three rows are expected for the single camera permission.
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class, intent).setup().recreate();
        RecyclerView rows = screen.get().findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
    }
}
