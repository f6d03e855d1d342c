/*
 * Times OkHttp calls. callStart records a start time per call, and callEnd and callFailed log the
 * url and duration and then forget the call. getDuration lets wrappers such as CdnEventListener
 * read the elapsed time before that cleanup happens.
 */
package com.draravan.m.network;

import android.os.SystemClock;

import com.draravan.mobile.util.AppEnvUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * The shared OkHttp event listener: times each call from start to end and logs the duration. One
 * instance serves all calls, so the start times are kept per call.
 */
public class MetricsEventListener extends EventListener {
    /**
     * A concurrent map, because a single instance sees calls starting and ending on different
     * threads at once; report removes each entry so finished calls do not accumulate.
     */
    private final Map<Call, Long> startTimes = new ConcurrentHashMap<>();

    @Override
    public void callStart(Call call) {
        // elapsedRealtime is monotonic, so a wall-clock change cannot skew a duration.
        startTimes.put(call, SystemClock.elapsedRealtime());
    }

    @Override
    public void callEnd(Call call) {
        report(call, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        report(call, ioe);
    }

    /** Milliseconds since callStart, or -1 when the start was not seen. */
    public long getDuration(Call call) {
        Long start = startTimes.get(call);
        // Example: a call started at 10000 and read at 10350 gives 350.
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }

    private void report(Call call, IOException error) {
        // Read before the remove, otherwise the logged duration would always be -1.
        long duration = getDuration(call);
        startTimes.remove(call);
        AppEnvUtils.logDebug(call.request().url() + " " + duration + "ms"
                + (error == null ? "" : " failed: " + error));
    }
}
