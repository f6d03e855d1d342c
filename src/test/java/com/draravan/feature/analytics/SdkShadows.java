/*
 * One shared list collects one line per event, in the form "sdk name", fed by two Robolectric
 * shadows and by taken(), which pulls Adjust events out of its package queue by reflection. Tests
 * clear the list themselves; adjustSeen remembers how many Adjust event packages have already been
 * turned into lines, so each one is added once.
 */
package com.draravan.feature.analytics;

import android.os.Bundle;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventQueue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * What reaches the served SDKs: Firebase's logEvent and Facebook's event queue (reached only once the SDK is set up)
 * are recorded in place, and Adjust's package queue is read (Robolectric cannot instrument Adjust's classes).
 */
public class SdkShadows {
    /**
     * Synchronized because entries can be added from whichever thread calls into the SDKs.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Never reset, so clearing events does not bring back Adjust packages that are still queued.
     */
    private static int adjustSeen;

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Bundle keys are sorted through a TreeSet so the line is stable, for example
            // "firebase n1 [a, b]"; a null bundle gives just the name.
            events.add("firebase " + name + (params == null ? "" : " " + new TreeSet<>(params.keySet())));
        }
    }

    @Implements(AppEventQueue.class)
    public static class Facebook {
        @Implementation
        protected static void add(AccessTokenAppIdPair app, AppEvent event) {
            if (!event.isImplicit()) events.add("facebook " + event.getName()); // not the SDK's own events
        }
    }

    /** The events taken in so far (a caller clears them), with those new in Adjust's queue, which it keeps while offline. */
    public static List<String> taken() {
        // When either object in the reflective chain is missing, the queue counts as empty and no
        // Adjust lines are added.
        Object adjust = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler");
        Object handler = adjust == null ? null : ReflectionHelpers.getField(adjust, "packageHandler");
        int n = 0;
        for (ActivityPackage p : handler == null ? new ArrayList<ActivityPackage>()
                : new ArrayList<>(ReflectionHelpers.<List<ActivityPackage>>getField(handler, "packageQueue"))) {
            // n counts only EVENT packages in queue order, and only those beyond adjustSeen are
            // added: with three queued events and adjustSeen at 1, the second and third are added.
            if (p.getActivityKind() == ActivityKind.EVENT && ++n > adjustSeen) events.add("adjust " + p.getParameters().get("event_token"));
        }
        // max keeps the count from going down when the queue is shorter than on an earlier call.
        adjustSeen = Math.max(adjustSeen, n);
        return events;
    }
}
