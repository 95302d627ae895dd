package com.ralrelix.sdk.geofence2;

import android.location.Location;
import com.ralrelix.sdk.location.LocationSample;

/**
 * Determines the distance between two points.
 */
public final class DistanceCalculator {

    /**
     * Get the distance between two locations.
     *
     * @param one the first location.
     * @param two the second location.
     * @return the distance between the two locations.
     */
    public float distanceBetween(LocationSample one, LocationSample two) {
        // Only latitude and longitude are copied, so altitude is ignored. distanceTo returns
        // meters on the WGS84 ellipsoid.
        Location oneLocation = new Location(one.provider);
        oneLocation.setLatitude(one.latitude);
        oneLocation.setLongitude(one.longitude);

        Location twoLocation = new Location(two.provider);
        twoLocation.setLatitude(two.latitude);
        twoLocation.setLongitude(two.longitude);

        return oneLocation.distanceTo(twoLocation);
    }
}
