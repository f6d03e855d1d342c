/*
 * Runs the launch screen, which shows one of three things: a crash recovery panel, a Flutter
 * guide, or a wait for launch preparation. After that it opens the home page or a login guide.
 * Routing starts in onCreate, or in onClick after the crash panel. It shows the guide when it has
 * not been shown, and otherwise calls ConfigUtils.prepareLaunch. A sticky AppSerializable event
 * sets the task and started bits of readyFlags, and the home tabs' loaded callback sets the last
 * bit. Once all three are set, proceedIfReady clears them and opens home unless the guide just
 * finished and no account is logged in.
 */
package com.draravan.m.feature.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draravan.m.common.App;
import com.draravan.m.common.AppSerializable;
import com.draravan.m.common.ConfigUtils;
import com.draravan.feature.analytics.Analytics;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.m.lib.R;
import com.draravan.m.model.Account;
import com.draravan.mobile.util.AppLinkRouter;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.ActivityAnimUtils;
import com.app.common.util.CacheUtils;
import com.app.common.util.LaunchTimeRecorder;

import io.flutter.GuideFlutterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tracking.PageTransitionTracker;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bits from LaunchFlags, combined with OR; proceedIfReady acts only at 7 (1|2|4) and then
     * resets to 0, so another hand-off needs all three bits again.
     */
    @LaunchFlags
    private int readyFlags;
    /**
     * Set only by onGuideFinished; while it is set and no account is logged in, a full readyFlags
     * shows the login guide instead of home.
     */
    private boolean loginPending;

    public SplashActivity() {
        readyFlags = 0;
    }

    protected void onSplashReady() {
        markReadyAndProceed();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored on the splash screen.
    }

    /**
     * Sets loginPending before launch preparation starts, so the login check in proceedIfReady
     * applies on this path and not on the route for a guide already shown.
     */
    public void onGuideFinished() {
        // After the guide a login page may be shown instead of the homepage.
        loginPending = true;
        startLaunchFlow();
    }

    void startLaunchFlow() {
        prepareMainStart(true);
    }

    protected void markReadyAndProceed() {
        readyFlags |= LaunchFlags.FLAG_LAUNCH_STARTED;
        // Continue only once every stage has been marked done.
        proceedIfReady();
    }

    /**
     * The bits may arrive in any order, e.g. task 1 plus started 4 gives 5, and the loaded
     * callback adds 2 for 7; below 7 nothing happens.
     */
    private void proceedIfReady() {
        if (readyFlags == 7) {
            readyFlags = 0;
            if (!loginPending || App.getInstance().getAccount().isLogined()) {
                // Open homepage unless a login page is needed after the guide.
                openHomeWithIntentUrl();
                return;
            }

            // Show login launchpad only on unlogged path.
            Fragment navigator = getSupportFragmentManager()
                    .findFragmentByTag(GuideFlutterFragment.class.getSimpleName());
            // Captures the current guide's TextureView as a bitmap so the login guide can start
            // over the same picture; it stays null if no guide fragment or view is found.
            Bitmap background = null;
            if (navigator instanceof GuideFlutterFragment) {
                GuideFlutterFragment flutterGuide = (GuideFlutterFragment) navigator;
                TextureView backgroundView = flutterGuide.findTextureView(flutterGuide.getView());
                if (backgroundView != null) {
                    background = backgroundView.getBitmap();
                }
            }
            showGuideFragment(AppLinkRouter.buildNativeUrl("launch_login"), background);
        }
    }

    public void openHomeWithIntentUrl() {
        String raw = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("param_url")) {
            raw = intent.getStringExtra("param_url");
        }
        openHome(raw);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.init(this.getApplicationContext());
        ConfigUtils.launchCount++;
        // A launcher MAIN intent on an activity that is not the task root finishes the splash at
        // once and skips layout, event registration and routing; resumedCount is still reset.
        if (!isTaskRoot() && getIntent() != null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                if (!isFinishing()) {
                    finish();
                }
                App.getInstance().resumedCount = 0;
                return;
            }
        }
        App app = App.getInstance();
        app.resumedCount = 0;
        setContentView(R.layout.layout_splash_main);
        EventBus.getDefault().register(this);
        if (!showCrashRecover()) {
            routeToNext();
        }
    }

    /**
     * Shows the panel only when both recorded times are non-negative and the start time exceeds
     * the end time by 1 to 60000 ms, e.g. start 10500 and end 10000 give 500 and show it; equal
     * times or a gap over a minute do not.
     */
    private boolean showCrashRecover() {
        long startTime = LaunchTimeRecorder.getStartTime();
        if (startTime < 0) {
            return false;
        }

        long endTime = LaunchTimeRecorder.getEndTime();
        if (endTime < 0) {
            return false;
        }

        long duration = startTime - endTime;

        if (duration <= 0 || duration > 1000 * 60) {
            return false;
        }

        View crashLayout = findViewById(R.id.crashRecoverLayout);
        // The panel may still be an uninflated ViewStub; inflating it yields the real layout to
        // show.
        if (crashLayout instanceof ViewStub) {
            crashLayout = ((ViewStub) crashLayout).inflate();
        }
        crashLayout.setVisibility(View.VISIBLE);

        TextView desc = crashLayout.findViewById(R.id.crashRecoverDescTv);
        String crashDesc = getString(R.string.crash_abnormal_termination_desc, getString(R.string.app_name_no_tail));
        desc.setText(crashDesc);

        crashLayout.findViewById(R.id.crashRecoverTv).setOnClickListener(this);
        crashLayout.findViewById(R.id.crashRecoverSkipTv).setOnClickListener(this);

        return true;
    }

    private void routeToNext() {
        if (ConfigUtils.hasShownGuide()) {
            startLaunchFlow();
        } else {
            showGuideFragment(AppLinkRouter.buildNativeUrl("launch_page"), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Recover wipes all cached data, while skip clears only the launch-time preferences; both
        // hide the panel and resume at routeToNext.
        if (v.getId() == R.id.crashRecoverTv) {
            CacheUtils.clearAllData();
            findViewById(R.id.crashRecoverLayout).setVisibility(View.GONE);

            routeToNext();
        } else if (v.getId() == R.id.crashRecoverSkipTv) {
            LaunchTimeRecorder.getPreferences().edit().clear().apply();

            findViewById(R.id.crashRecoverLayout).setVisibility(View.GONE);

            routeToNext();
        }
    }

    /**
     * Adds rather than replaces a GuideFlutterFragment, tagged with its simple class name, which
     * is the tag proceedIfReady looks up; commitNowAllowingStateLoss applies it synchronously even
     * after state has been saved.
     */
    private void showGuideFragment(String targetUrl, Bitmap backgroundBitmap) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        GuideFlutterFragment fragment = GuideFlutterFragment.newInstance(targetUrl);
        fragment.setBackgroundBitmap(backgroundBitmap);
        transaction.add(R.id.common_framelayout_container, fragment, GuideFlutterFragment.class.getSimpleName())
                .commitNowAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // The duplicate-launch path in onCreate returns before registering, so this check skips
        // unregistering a subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Each delivery sets the task bit, queues one more loaded callback on HomeTabManager,
     * refreshes the account config and then sets the started bit.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTaskCompleted(AppSerializable message) {
        // FLAG_CALLBACK_DONE follows when the home tabs report loaded, and
        // FLAG_LAUNCH_STARTED is set through onSplashReady below.
        readyFlags |= LaunchFlags.FLAG_TASK_DONE;
        HomeTabManager.getInstance().addOnLoadedCallback(() -> {
            readyFlags |= LaunchFlags.FLAG_CALLBACK_DONE;
            proceedIfReady();
        });
        Account.updateConfig(null);
        onSplashReady();
    }

    /**
     * For the locale ar it opens a separate page through AppLinkRouter and drops attachedUrl;
     * otherwise the home intent carries attachedUrl as param_url when it is non-empty. The splash
     * finishes either way, with leave tracking around the whole step.
     */
    public void openHome(String attachedUrl) {
        PageTransitionTracker.getInstance().onLeaveStart(this);
        if (LocaleUtils.getLanguage().equals("ar")) {
            AppLinkRouter.openArPage(this);
        } else {
            Intent intent = HomeNavigator.getHomeIntent(this);
            if (!TextUtils.isEmpty(attachedUrl)) {
                intent.putExtra("param_url", attachedUrl);
            }
            startActivity(intent);
        }
        finish();
        ActivityAnimUtils.overrideExitTransition(this);
        PageTransitionTracker.getInstance().onLeaveEnd(this);
    }

    private void prepareMainStart(boolean canShowInappUpdate) {
        ConfigUtils.prepareLaunch();
    }
}
