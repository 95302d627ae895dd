package com.pririto.sdk.engine.utils;

import android.location.Location;

import timber.log.Timber;

public final class LocationUtil {
    /**
     * Get a String representation of a device location's coordinates, without risk of crashing if the given Location object is null
     * @param location a {@link Location} object to pull the coordinates from
     * @return A String in the format "{latitude={@link Location#getLatitude()}, longitude={@link Location#getLongitude()}}"
     */
    public static String getCoordinatesAsString(Location location) {
        // Returns the literal text "null", not a null reference, so callers can always concatenate
        // the result into log lines.
        if(location == null) {
            Timber.e("Location object was null even though that's \"impossible\"");
            return "null";
        }
        else return "{latitude=" + location.getLatitude() + ", longitude=" + location.getLongitude() + "}";
    }
}
