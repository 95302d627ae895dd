package com.ralrelix.internal.protocol;

import com.ralrelix.proguard.Keep;

/**
 * The device's position sent with a pickup update: degrees, accuracy in meters, the fix's time in milliseconds and
 * the time zone's offset from UTC in milliseconds.
 */
public class LocationUpdate implements Keep {
    private double latitude;
    private double longitude;
    private float horizontalAccuracy;
    private long timestamp;
    private int timezoneOffset;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
}
