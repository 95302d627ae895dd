package com.pririto.sdk.engine.models.venue;

/**
 * Geofence of a venue, filled by Gson from the venue details: centre and radius in metres.
 */
public final class Geofence {
    double latitude;
    double longitude;
    double radius;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "Geofence{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                '}';
    }
}
