/*
 * Copies the latitude and longitude out of a Location when built, so later changes to that object
 * are not seen here.
 */
package com.draravan.m.feature.location;

import android.location.Location;

/**
 * 定位结果: latitude and longitude of a fix.
 */
public class LocationResultData {

    public double lat;

    public double lng;

    public LocationResultData(Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }
}
