/*
 * Derives entry and exit thresholds from a sample's reported accuracy, the configured base
 * accuracy and two LocationConfig values. Each call refreshes the config before resolving those
 * values.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.storage.LocationConfig;

public final class LocationAccuracyCalculator {
    public final FenceChecker source;
    public LocationConfig settings;

    public LocationAccuracyCalculator(final FenceChecker source, final LocationConfig settings) {
        this.source = source;
        this.settings = settings;
    }

    public final float computeEntryThreshold(final LocationSample location) {
        final float currentAccuracy = location.accuracy;
        final LocationConfig targetprops = settings;
        targetprops.refresh();
        // Caps the sample accuracy at the resolved maximum. For example, accuracy 150 with a
        // resolved 100 and base 20 yields 120.
        float minEntryAccuracy = Math.min(currentAccuracy, targetprops.resolveInt(targetprops.config.getAndroidMaxEntryAccuracy(), 100));
        return settings.getBaseAccuracy() + minEntryAccuracy;
    }

    public final float computeExitThreshold(final LocationSample location) {
        final float currentAccuracy = location.accuracy;
        final int baseAccuracy = settings.getBaseAccuracy();
        final LocationConfig targetprops = settings;
        targetprops.refresh();
        // The exit threshold adds the resolved hysteresis with no cap. Accuracy 150, hysteresis 50
        // and base 20 give 220.
        float extraAccuracy = targetprops.resolveInt(targetprops.config.getAndroidExitHysteresis(), 100);
        return extraAccuracy + baseAccuracy + currentAccuracy;
    }
}
