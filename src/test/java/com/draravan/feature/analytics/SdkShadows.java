package com.draravan.feature.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.IActivityHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** What reaches the served SDKs: a Firebase shadow (needs instrumentedPackages) and Adjust's own test hooks. */
public class SdkShadows {
    public static final List<String> events = new ArrayList<>();
    public static AdjustConfig adjustConfig;

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add("firebase " + name + (params == null ? "" : " " + new TreeSet<>(params.keySet())));
        }
    }

    /**
     * Tears Adjust down and has the app's AdjustUtils.init start it again with a recording activity handler. The
     * host grants INTERNET first, as a device does (Adjust rejects its config without it).
     */
    public static void restartAdjust() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        Adjust.setTestOptions(options);
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("init")) adjustConfig = (AdjustConfig) args[0];
                    if (method.getName().equals("trackEvent")) events.add("adjust " + ((AdjustEvent) args[0]).eventToken);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        AdjustUtils.init();
        AdjustFactory.setActivityHandler(null);
    }
}
