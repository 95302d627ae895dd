package com.pririto.sdk.api.models;

/**
 * The coordinates object is used to represent a place on the earth. To get a venue list in the
 * immediate vicinity of a certain point on earth, long/lat coordinates are required.
 *
 */
public class Coordinates {
    public final double latitude;
    public final double longitude;

    /**
     * No range check: latitude and longitude are stored as given, in that order.
     */
    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Coordinates{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
