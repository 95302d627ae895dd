package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.storage.LocationConfig;
import com.qsl.faar.protocol.Place;

/**
 * Tells from one sample whether the device is surely inside a place's fence or surely outside it: a sample whose
 * accuracy circle, widened to the entry or exit threshold of LocationAccuracyCalculator, crosses the fence's edge
 * decides neither.
 */
public final class GeofenceEvaluator {

    public final FenceChecker fenceChecker;
    public final LocationConfig locationConfig;
    public final LocationAccuracyCalculator thresholds;

    public GeofenceEvaluator(FenceChecker fenceChecker, LocationConfig locationConfig) {
        this.fenceChecker = fenceChecker;
        this.locationConfig = locationConfig;
        this.thresholds = new LocationAccuracyCalculator(fenceChecker, locationConfig);
    }

    public boolean isInside(Place place, LocationSample sample) {
        return fenceChecker.isInside(place, sample) && fenceChecker.distanceToFence(place, sample) >= thresholds.computeEntryThreshold(sample);
    }

    public boolean isOutside(Place place, LocationSample sample) {
        return !fenceChecker.isInside(place, sample) && fenceChecker.distanceToFence(place, sample) >= thresholds.computeExitThreshold(sample);
    }
}
