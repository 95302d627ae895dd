/*
 * Holds a polygonal fence's corners as an ordered list of Location and splits them into parallel
 * latitude and longitude arrays, whose lengths both come from numberOfPoints.
 */
package com.qsl.faar.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygonal fence: its corners in order.
 */
public class GeoFencePolygon {

    private String uuid;
    private List<Location> locations = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Returns 0 when setLocations was given null, so both array builders then return empty arrays
     * instead of failing.
     */
    public int numberOfPoints() {
        return locations == null ? 0 : locations.size();
    }

    public Location getLocationAtIndex(int index) {
        return locations.get(index);
    }

    public double[] retreiveLatitudes() {
        double[] latitudes = new double[numberOfPoints()];
        for (int i = 0; i < latitudes.length; i++) {
            // Index i here matches index i of the longitudes array, so for corners (1,2) and (3,4)
            // the arrays are [1,3] and [2,4].
            latitudes[i] = locations.get(i).getLatitude();
        }
        return latitudes;
    }

    public double[] retreiveLongitudes() {
        double[] longitudes = new double[numberOfPoints()];
        for (int i = 0; i < longitudes.length; i++) {
            longitudes[i] = locations.get(i).getLongitude();
        }
        return longitudes;
    }
}
