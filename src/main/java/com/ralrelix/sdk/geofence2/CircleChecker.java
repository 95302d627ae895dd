package com.ralrelix.sdk.geofence2;

import com.ralrelix.sdk.location.LocationSample;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.Location;

/**
 * Checks distances between circle-shaped geofenced places.
 */
public final class CircleChecker extends GeoChecker {

    /**
     * Get the distance between the location and the center of the geo fence circle.
     *
     * @param circle   the geo fence circle.
     * @param location the location to check.
     * @return the distance between location and the circle's center.
     */
    public float distanceToCircle(GeoFenceCircle circle, LocationSample location) {
        Location cLoc = circle.getLocation();

        // The provider name is only a label and does not affect distanceTo.
        android.location.Location center = new android.location.Location("None");
        center.setLatitude(cLoc.getLatitude());
        center.setLongitude(cLoc.getLongitude());

        android.location.Location target = new android.location.Location(location.provider);
        target.setLatitude(location.latitude);
        target.setLongitude(location.longitude);

        // Meters to the circle's center, not to its edge.
        return center.distanceTo(target);
    }

    public CircleChecker(DistanceCalculator calculationProvider) {
        super(calculationProvider);
    }
}
