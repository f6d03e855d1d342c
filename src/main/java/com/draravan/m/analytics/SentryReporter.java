/*
 * Sets up Sentry crash and performance reporting and copies the current account and app details
 * into Sentry's scope. initSentry configures the client and then calls setUserContext.
 * App.setAccount also calls setUserContext whenever the account changes, so tags, extras and the
 * user record follow the current account. Both paths read App.getInstance(), so they rely on the
 * application instance having been set.
 */
package com.draravan.m.analytics;

import com.draravan.m.common.App;
import com.draravan.m.model.Account;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.MuidUtils;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.util.HashMap;
import java.util.Map;

public class SentryReporter {
    public static final String LOGGER_HOST = "logger.travel.example";
    /**
     * Writes the same values three ways: as tags, as a user record, and as extras. The user id is
     * left out of all three whenever it equals "0".
     */
    public static void setUserContext() {

        Sentry.configureScope(scope -> {
            final Account account = App.getInstance().getAccount();
            final String userId = account.getUserId();
            final String serviceCode = account.getUserActionId();

            scope.setTag("muid", MuidUtils.getMuid());
            scope.setTag("service_code", serviceCode);
            if (!userId.equals("0"))
                scope.setTag("user_id", userId);

            scope.setTag("User-Agent", App.getInstance().getUserAgent());
            scope.setTag("app_language", LocaleUtils.getLanguage());
            scope.setTag("market_channel", ChannelUtils.getChannel());
            scope.setTag("build_flavor", App.getInstance().appConfig.getBuildFlavor());
            // build_type is fixed to release here, whatever the debug flag says.
            scope.setTag("build_type", "release");


            // The Sentry user id is the service code; the data map repeats the service code and
            // adds userId when it is not "0".
            io.sentry.protocol.User user = new io.sentry.protocol.User();
            user.setId(serviceCode);
            Map<String, String> other = new HashMap<>();
            other.put("service_code", serviceCode);
            if (!userId.equals("0"))
                other.put("userId", userId);
            user.setData(other);
            scope.setUser(user);


            scope.setExtra("muid", MuidUtils.getMuid());
            scope.setExtra("service_code", serviceCode);
            if (!userId.equals("0"))
                scope.setExtra("user_id", userId);

            scope.setExtra("User-Agent", App.getInstance().getUserAgent());
            scope.setExtra("app_language", LocaleUtils.getLanguage());
            scope.setExtra("market_channel", ChannelUtils.getChannel());
            scope.setExtra("build_flavor", App.getInstance().appConfig.getBuildFlavor());
            scope.setExtra("build_type", "release");
        });
    }

    /**
     * Any exception during setup is printed and swallowed, so app start continues even if Sentry
     * fails to initialize.
     */
    public static void initSentry() {
        try {

            SentryAndroid.init(AppContextHolder.getContext(), options -> {
                options.setDsn("https://SENTRY_PUBLIC_KEY@" + LOGGER_HOST + "/3");
                // Debug builds report under the test environment; other builds keep the default
                // environment.
                if (AppEnvUtils.isDebug()) {
                    options.setEnvironment("test");
                }
                options
                        .setEnableActivityLifecycleBreadcrumbs(false);
                options
                        .setEnableAutoActivityLifecycleTracing(false);
                // Activity lifecycle breadcrumbs and tracing, frame tracking and user interaction
                // tracing are off. Network breadcrumbs, view hierarchy attachments and session
                // tracking are on.
                options.setEnableFramesTracking(false);
                options.setEnableNetworkEventBreadcrumbs(true);
                options.setEnableUserInteractionTracing(false);
                // Enable sending Personal Identifiable Information like the IP address of the user
                options.setSendDefaultPii(true);
                options.setAttachViewHierarchy(true);

                options
                        .setTracesSampleRate(1.0);
                options
                        .setEnableAutoSessionTracking(true);
                // Enable performance tracing.
                options.setEnableTracing(true);
            });
            // Runs after init so there is a scope to configure; reading the account here may load
            // it from storage through App.getAccount.
            setUserContext();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
