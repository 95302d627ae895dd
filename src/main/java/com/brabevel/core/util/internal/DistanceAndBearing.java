package com.brabevel.core.util.internal;

/**
 * Distance in meters between two points, and the bearings (degrees) at the start and end of the
 * great circle between them.
 */
public final class DistanceAndBearing {
    private final double distance;
    private final double initialBearing;
    private final double finalBearing;

    public DistanceAndBearing(double distance, double initialBearing, double finalBearing) {
        this.distance = distance;
        this.initialBearing = initialBearing;
        this.finalBearing = finalBearing;
    }

    public double getDistance() {
        return distance;
    }

    public double getInitialBearing() {
        return initialBearing;
    }

    public double getFinalBearing() {
        return finalBearing;
    }
}
