/*
 * An immutable position fix, built from raw values or copied from an Android Location.
 */
package com.ralrelix.sdk.location;

import android.location.Location;

/**
 * One position fix: degrees, accuracy in meters, the provider's name and the time in milliseconds.
 */
public class LocationSample {

    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final String provider;
    public final long timestamp;

    public LocationSample(double latitude, double longitude, float accuracy, String provider, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.timestamp = timestamp;
    }

    /**
     * Copies the Location's fields one to one; its time is the fix's UTC time in milliseconds
     * since the epoch, and its accuracy is 0 when the fix carries none.
     */
    public LocationSample(Location location) {
        this(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getProvider(), location.getTime());
    }
}
