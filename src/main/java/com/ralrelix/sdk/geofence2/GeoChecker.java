package com.ralrelix.sdk.geofence2;

/**
 * Base class for checks between a location and a geo fence.
 */
public abstract class GeoChecker {
    /**
     * CircleChecker and PolygonChecker compute distances themselves rather than through this
     * field.
     */
    public final DistanceCalculator calculator;

    public GeoChecker(DistanceCalculator calculator) {
        this.calculator = calculator;
    }
}
