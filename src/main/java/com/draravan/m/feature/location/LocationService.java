/*
 * Gets a position from the system LocationManager. The Builder sets the context, timeout,
 * single-fix mode and callback. start checks the context, permission and provider, returns the
 * last known fix and requests updates on the main looper, where a timeout ends the request if no
 * fix arrives in time. The finished flag lets the callback get at most one failure and, in
 * single-fix mode, nothing after the first fix; stop removes the updates and the timeout but
 * leaves finished unchanged.
 */
package com.draravan.m.feature.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * 定位服务: asks the system LocationManager for a fix and reports it through LocationCallback.
 * Failure codes: 0 no init, 1 no permission, 2 no provider, 3 time out.
 */
public class LocationService implements LocationListener {

    public static final int ERROR_NO_INIT = 0;
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_NO_PROVIDER = 2;
    public static final int ERROR_TIME_OUT = 3;

    /**
     * In milliseconds, so 10 s when the builder timeout is not changed.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    public interface LocationCallback {

        void onFail(int errCode);

        void onSuccess(Location location, LocationResultData data);
    }

    private final Context context;
    private final int timeout;
    private final boolean singleLocation;
    private final LocationCallback callback;
    /**
     * A main-looper handler, the same looper the updates arrive on, so the timeout and a fix never
     * run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private boolean finished;

    /**
     * Example: with timeout 10000 and no fix within 10 s, the updates are removed and onFail gets
     * 3. If a failure was already reported, nothing more is sent.
     */
    private final Runnable timeoutTask = () -> {
        stop();
        fail(ERROR_TIME_OUT);
    };

    private LocationService(Builder builder) {
        this.context = builder.context;
        this.timeout = builder.timeout;
        this.singleLocation = builder.singleLocation;
        this.callback = builder.callback;
    }

    /**
     * Starts the request and returns the last known location at once, or null when there is none.
     * The callback gets the new fix, or a failure code; with a single location only the first fix
     * is reported.
     */
    public Location start() {
        if (context == null) {
            fail(ERROR_NO_INIT);
            return null;
        }
        // Either fine or coarse permission is enough; the check fails with 1 only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(ERROR_NO_PERMISSION);
            return null;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            // 优先网络定位, 其次GPS
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            fail(ERROR_NO_PROVIDER);
            return null;
        }
        // Read before the updates are requested; null when the provider has no earlier fix.
        Location lastLocation = locationManager.getLastKnownLocation(provider);
        // A zero interval and distance ask for every update the provider gives.
        locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        // The timeout counts from here, not from the first fix.
        handler.postDelayed(timeoutTask, timeout);
        return lastLocation;
    }

    /**
     * Removes the location updates and the timeout.
     */
    public void stop() {
        handler.removeCallbacks(timeoutTask);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    private void fail(int errCode) {
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onFail(errCode);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (finished) {
            return;
        }
        // The first fix cancels the timeout, so with continuous updates no timeout follows the
        // later fixes.
        handler.removeCallbacks(timeoutTask);
        if (singleLocation) {
            // finished is set before stop and the callback, so any later fix is dropped.
            finished = true;
            stop();
        }
        if (callback != null) {
            callback.onSuccess(location, new LocationResultData(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public static class Builder {

        private Context context;
        /**
         * Defaults: a 10 s timeout and one fix only.
         */
        private int timeout = DEFAULT_TIMEOUT;
        private boolean singleLocation = true;
        private LocationCallback callback;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            // The activity is simply stored as the context.
            return context(activity);
        }

        /**
         * @param timeout 超时时间, ms
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setSingleLocation(boolean singleLocation) {
            this.singleLocation = singleLocation;
            return this;
        }

        public Builder setCallback(LocationCallback callback) {
            this.callback = callback;
            return this;
        }

        public LocationService build() {
            return new LocationService(this);
        }
    }
}
