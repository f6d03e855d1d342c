/*
 * Robolectric tests that drive the page's Cordova plugins through Page: each test calls a plugin
 * action by service name, action name and a JSON argument array. It then checks the returned text,
 * or the views, dialogs and started activities that follow. exec is used where the test reads the
 * reply to the call itself, and send where it does not. after wraps a later step, such as a back
 * press, a click or an activity result, and its returned text is searched for the reply that step
 * produces. A new Page is opened before every test, so state one test builds up is not shared with
 * the next.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draravan.m.lib.R;
import com.draravan.mobile.feature.rentcar.PickupReturnCalendarActivity;

import device.Page;

import org.apache.cordova.CordovaPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The page's plugins, as config.xml registers them on the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Page page;

    @Before
    public void open() {
        // Opened fresh before each test, so every test works on its own page instance.
        page = new Page("https://m.rentalapp.com.example/deals");
    }

    /**
     * Casts the view with this id to TextView. A view of another type throws ClassCastException,
     * and an id missing from the layout gives null and so a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) page.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void topbarTitleAndSubtitle() {
        // The array holds the title, then a value, a hex colour, the subtitle and its colour; only
        // the first and fourth entries are checked, against the two text views.
        page.exec("Topbar", "base_webviewTitle", "[\"Title\",\"1\",\"#000000\",\"Sub\",\"#666666\"]");
        assertEquals("Title", text(R.id.topbarTitleTv));
        assertEquals("Sub", text(R.id.tv_topbar_subtitle));
    }

    @Test
    public void backGoesToThePageWhileIntercepted() {
        // With intercept on, the back press is expected to go to the page as a reply rather than
        // close the screen, so the activity must not be finishing afterwards.
        page.exec("Topbar", "base_customNavbarLeftButton", "[{\"intercept\":true}]");
        assertTrue(page.after(page.activity::onBackPressed).contains("'Topbar1',true,1,[\"{}\"],true"));
        assertFalse(page.activity.isFinishing());
        // Turning intercept off again gives back normal handling, so the same back press now
        // finishes the activity.
        page.exec("Topbar", "base_customNavbarLeftButton", "[{\"intercept\":false}]");
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void clipboardGivesBackWhatWasSet() {
        // Status 0 marks success in these replies; the GoPage test below shows it paired with
        // "message":"success".
        assertTrue(page.exec("Clipboard", "setNativeClipboard", "[\"A1 copied\"]").contains("{\"status\":0,"));
        // The read must return exactly the text set by the previous call, including the space.
        assertTrue(page.exec("Clipboard", "getNativeClipboard", "[]").contains("\"data\":\"A1 copied\""));
    }

    @Test
    public void goPageAnswersLoginWithStatus1AndEmptyUrlWithError() {
        // A login URL succeeds at the outer level (status 0) but carries status 1 inside data; an
        // empty URL fails with outer status 1.
        assertTrue(page.exec("GoPage", "page_linkTo", "[\"https://m.rentalapp.com.example/login/x\"]")
                .contains("\"status\":0,\"message\":\"success\",\"data\":{\"status\":1}"));
        assertTrue(page.exec("GoPage", "page_linkTo", "[\"\"]").contains("\"status\":1,"));
    }

    @Test
    public void customDialogReportsTheButton() {
        // Title and buttons are JSON passed as escaped strings inside the argument array; the
        // fifth entry, the message, is null here.
        page.exec("CustomDialog", "base_customDialog",
                "[true,0,true,\"{\\\"text\\\":\\\"Notice\\\"}\",null,\"[{\\\"text\\\":\\\"OK\\\"},{\\\"text\\\":\\\"No\\\"}]\"]");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clicking negativeButton must report type 0 and index 1, the position of "No" in the
        // two-button array, so the second button is the one wired to negativeButton.
        assertTrue(page.after(() -> ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick())
                .contains("[\"{\"type\":0,\"index\":1}\"]"));
    }

    @Test
    public void customDialogWithoutMessageShowsNoEarlierMessage() {
        // The first dialog has a message in the fifth entry and the second has none, so the
        // message view of the latest dialog must be GONE rather than keep the first dialog's text.
        page.send("CustomDialog", "base_customDialog", "[true,0,true,\"{\\\"text\\\":\\\"Notice\\\"}\",\"{\\\"text\\\":\\\"Keep the car clean\\\"}\"]");
        page.send("CustomDialog", "base_customDialog", "[true,0,true,\"{\\\"text\\\":\\\"Done\\\"}\"]");
        // Runs the work queued on the main looper before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message).getVisibility());
    }

    @Test
    public void callsFromTheBridgeThreadRunOnTheMainThread() throws Exception {
        // Both calls run on a separate thread; the dialog is read only after join and after the
        // main looper is idled, so it is checked from the main thread.
        Thread bridge = new Thread(() -> {
            page.send("Topbar", "base_customNavbarRightButton", "[]");
            page.activity.showMessageDialog("Notice", "Keep the car clean");
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertEquals("Keep the car clean", message.getText().toString());
    }

    @Test
    public void goAppOpensTheUrlOutsideOrRejectsAnEmptyOne() {
        assertTrue(page.exec("GoApp", "base_openBrowser", "[{\"url\":\"https://www.example.com/\"}]").contains("\"status\":0,"));
        // The started intent's data string must be the given URL unchanged.
        assertEquals("https://www.example.com/", shadowOf(page.activity).getNextStartedActivity().getDataString());
        // An object without url fails with status 1 and the message the test expects.
        assertTrue(page.exec("GoApp", "base_openBrowser", "[{}]").contains("\"status\":1,\"message\":\"url不能为空\""));
    }

    @Test
    public void calendarAnswersThePickedDates() {
        // Dates are passed as strings of millis, with the range as a two-entry array.
        page.exec("Calendar", "book_pickUpReturnCalendar", "[{\"pickUpDate\":\"1000\",\"returnDate\":\"2000\",\"range\":[\"0\",\"9000\"]}]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(PickupReturnCalendarActivity.class.getName(), started.intent.getComponent().getClassName());
        // The activity result carries the picked dates as longs, and the reply must echo 5000 and
        // 8000 as numbers inside data.
        assertTrue(page.after(() -> shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("pickUpDate", 5000L).putExtra("returnDate", 8000L)))
                .contains("\"status\":0,\"message\":\"success\",\"data\":{\"pickUpDate\":5000,\"returnDate\":8000,"));
    }

    @Test
    public void calendarKeepsNoTimezoneOffsetOfAnEarlierCall() {
        String dates = "\"pickUpDate\":\"1000\",\"returnDate\":\"2000\",\"range\":[\"0\",\"9000\"]";
        Intent picked = new Intent().putExtra("pickUpDate", 5000L).putExtra("returnDate", 8000L);
        // The first call carries a timezoneOffset of 300; the second call below has none.
        page.send("Calendar", "book_pickUpReturnCalendar", "[{" + dates + ",\"timezoneOffset\":300}]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // Completes the first call, so the second call starts a new pick.
        page.after(() -> shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, picked));
        page.send("Calendar", "book_pickUpReturnCalendar", "[{" + dates + "}]");
        // The result is handed straight to the Calendar plugin's onActivityResult with request
        // code 1000. The reply must still carry pickUpDate 5000 unchanged, so the offset 300 from
        // the first call must not be applied to the second.
        CordovaPlugin calendar = page.view.getCordovaWebView().getPluginManager().getPlugin("Calendar");
        assertTrue(page.after(() -> calendar.onActivityResult(1000, Activity.RESULT_OK, picked)).contains("\"pickUpDate\":5000,"));
    }

    @Test
    public void residentWebAnswersSuccess() {
        assertTrue(page.exec("ResidentWeb", "hideWebActivity", "[\"{}\"]").contains("{\"status\":0,"));
    }
}
