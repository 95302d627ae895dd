/*
 * Builds an Android Location from bare coordinates, with an empty provider name and only latitude
 * and longitude set.
 */
package com.selbero.azimov.util;

import android.location.Location;

/**
 * Location helpers of the app.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    public static Location createLocation(double lat, double lng) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
