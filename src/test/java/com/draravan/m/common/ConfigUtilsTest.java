/*
 * Verifies the startup configuration that is already in place when the Robolectric application has
 * been created. Sentry, Adjust and the Sensors analytics SDK carry their release settings, the
 * Sentry user follows the account set on App, and Firebase push setup runs and logs a token
 * failure because there is no network. None of the tests calls a setup method itself; each reads
 * global SDK state.
 */
package com.draravan.m.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.IActivityHandler;
import com.draravan.app.feature.messaging.PushClient;
import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.model.Account;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.protocol.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Test
    public void startSetsUpSentryAndSensorsAndAdjustGetsItsReleaseConfig() throws Exception {
        // Nothing here starts Sentry, so it must already be enabled by application start.
        assertTrue(Sentry.isEnabled());
        SentryOptions sentry = Sentry.getCurrentHub().getOptions();
        assertEquals("https://SENTRY_PUBLIC_KEY@logger.travel.example/3", sentry.getDsn());
        assertEquals("production", sentry.getEnvironment());
        // A sample rate of 1.0 samples every transaction, and the delta of 0 requires an exact
        // match.
        assertEquals(1.0, sentry.getTracesSampleRate(), 0);

        // Adjust started with it (the host granted INTERNET at install, else Adjust rejects the config)
        AdjustConfig adjust = ReflectionHelpers.<IActivityHandler>getField(Adjust.getDefaultInstance(), "activityHandler").getAdjustConfig();
        assertEquals("placeholder0", adjust.appToken);
        // The Adjust environment must be the production one, matching Sentry's "production".
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, adjust.environment);

        assertTrue(SensorsTracker.getInstance().isInitialized());
        assertEquals("https://za.travel.example/za.gif", SensorsDataAPI.sharedInstance().getServerUrl());
    }

    @Test
    public void sentryUserFollowsTheAccount() {
        Account account = new Account();
        account.setUserId("42");
        App.getInstance().setAccount(account, false);

        User[] user = new User[1];
        // configureScope passes the scope to a callback. The one-element array lets the lambda
        // hand the user back, because captured locals must be effectively final.
        Sentry.configureScope(scope -> user[0] = scope.getUser());
        assertEquals("42", user[0].getData().get("userId"));
    }

    @Test
    public void startSetsUpFirebaseAndRefreshesThePushTokenWhichFailsOffline() throws Exception {
        assertTrue(ConfigUtils.isPushReady());
        boolean failed = false;
        // Polls up to 100 times at 100 ms, about ten seconds. Each round idles the main looper so
        // that callbacks posted there run, until PushClient's tag logs the token failure.
        for (int i = 0; i < 100 && !failed; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            failed = ShadowLog.getLogsForTag(PushClient.TAG).stream()
                    .anyMatch(log -> log.msg.equals("Fetching FCM registration token failed"));
        }
        assertTrue(failed);
    }
}
