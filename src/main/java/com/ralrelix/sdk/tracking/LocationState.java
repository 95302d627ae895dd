/*
 * Holds the shared location collaborators (clock, history, distance calculator, config) plus the
 * last speed and bearing.
 */
package com.ralrelix.sdk.tracking;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.geofence2.DistanceCalculator;

public final class LocationState {
    public final Clock clock;
    public final MovementHistory history;
    public final DistanceCalculator distanceCalculator;
    /**
     * The filter is not final and can be replaced after construction.
     */
    public LocationConfig filter;
    public double lastSpeed;
    public double lastBearing;

    public LocationState(final Clock clock, final MovementHistory history, final DistanceCalculator distanceCalculator, final LocationConfig filter) {
        // Speed and bearing start at 0 until something updates them.
        this.lastSpeed = 0.0D;
        this.lastBearing = 0.0D;
        this.clock = clock;
        this.history = history;
        this.distanceCalculator = distanceCalculator;
        this.filter = filter;
    }

    // Scales the speed by 1620/3600 (0.45).
    public static double convertSpeed(final double speed) {
        // Example: 10.0 becomes 16200 / 3600 = 4.5.
        double converted = speed * 1620.0;
        converted /= 3600.0;
        return converted;
    }

}
