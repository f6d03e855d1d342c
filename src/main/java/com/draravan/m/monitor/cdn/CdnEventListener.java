/*
 * Per-call OkHttp listener that wraps the shared MetricsEventListener. It forwards start, end and
 * failure to it, and on end or failure first sends the url, duration and a success flag as a
 * "cdn_request" app log. shouldTrack decides from the host whether a call counts as CDN traffic.
 */
package com.draravan.m.monitor.cdn;

import com.draravan.m.analytics.SensorsTracker;
import com.draravan.m.network.MetricsEventListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Listener of one CDN download: the shared metrics listener sees the call as usual, and the
 * outcome and duration are reported to the analytics log.
 */
public class CdnEventListener extends EventListener {
    private final Call call;
    private final MetricsEventListener metrics;

    /** CDN hosts have "cdn" in their name, e.g. img-cdn.example. */
    public static boolean shouldTrack(Call call) {
        // Plain substring test, so any host that contains those three letters counts, wherever
        // they appear.
        return call.request().url().host().contains("cdn");
    }

    public CdnEventListener(Call call, MetricsEventListener metrics) {
        this.call = call;
        this.metrics = metrics;
    }

    @Override
    public void callStart(Call call) {
        metrics.callStart(call);
    }

    @Override
    public void callEnd(Call call) {
        // Reported before forwarding because metrics.callEnd removes the call's start time; in the
        // other order the logged duration would always be -1.
        report(null);
        metrics.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        report(ioe);
        metrics.callFailed(call, ioe);
    }

    private void report(IOException error) {
        try {
            // JSONObject.put can throw the checked JSONException, which the empty catch drops
            // along with any other failure, so tracking never breaks the call.
            JSONObject appLog = new JSONObject()
                    .put("url", call.request().url().toString())
                    .put("duration", metrics.getDuration(call))
                    .put("success", error == null);
            SensorsTracker.getInstance().trackAppLog("cdn_request", appLog);
        } catch (Exception ignored) {
        }
    }
}
