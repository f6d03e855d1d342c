/*
 * Holds the event names that SensorsTracker's track callback accepts outright; three are also
 * exposed as constants for callers such as trackAppLog and UtmTracker.
 */
package com.draravan.m.analytics;

import java.util.ArrayList;
import java.util.Arrays;

public class AnalyticsEvents {
    public static final String APP_LOG = "app_log";
    public static final String LOAD = "load";
    public static final String REQUEST = "request";

    public static final ArrayList<String> KNOWN_EVENTS = new ArrayList<>(Arrays.asList(
            APP_LOG,
            "click",
            LOAD,
            "page_view",
            "performance",
            "readtime",
            REQUEST,
            "show"
    ));
}
