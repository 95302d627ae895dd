/*
 * Stand-in for MapLibre Android (org.maplibre.gl:android-sdk), whose renderer needs its native
 * library, which cannot load here: only the members the SDK calls, holding their state.
 */
package org.maplibre.android.geometry;

import java.util.List;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latNorth = northLatitude;
        this.lonEast = eastLongitude;
        this.latSouth = southLatitude;
        this.lonWest = westLongitude;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        if (latNorth < latSouth) {
            throw new IllegalArgumentException("latNorth cannot be less than latSouth");
        }
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public static LatLngBounds fromLatLngs(List<? extends LatLng> latLngs) {
        double north = -90, south = 90, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
        for (LatLng l : latLngs) {
            north = Math.max(north, l.getLatitude());
            south = Math.min(south, l.getLatitude());
            east = Math.max(east, l.getLongitude());
            west = Math.min(west, l.getLongitude());
        }
        return new LatLngBounds(north, east, south, west);
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public double getLatitudeSpan() {
        return Math.abs(latNorth - latSouth);
    }

    public double getLongitudeSpan() {
        return Math.abs(lonEast - lonWest);
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public boolean contains(LatLng point) {
        return point.getLatitude() <= latNorth && point.getLatitude() >= latSouth
                && point.getLongitude() <= lonEast && point.getLongitude() >= lonWest;
    }

    public LatLngBounds union(LatLngBounds b) {
        return new LatLngBounds(Math.max(latNorth, b.latNorth), Math.max(lonEast, b.lonEast),
                Math.min(latSouth, b.latSouth), Math.min(lonWest, b.lonWest));
    }

    /** Null when the two do not overlap. */
    public LatLngBounds intersect(LatLngBounds b) {
        double north = Math.min(latNorth, b.latNorth);
        double south = Math.max(latSouth, b.latSouth);
        double east = Math.min(lonEast, b.lonEast);
        double west = Math.max(lonWest, b.lonWest);
        if (north < south || east < west) {
            return null;
        }
        return new LatLngBounds(north, east, south, west);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds b = (LatLngBounds) o;
        return latNorth == b.latNorth && latSouth == b.latSouth && lonEast == b.lonEast && lonWest == b.lonWest;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(latNorth, latSouth, lonEast, lonWest);
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }
}
