/*
 * Remembers the latest location sample pushed in and returns it on request, giving null until the
 * first sample arrives.
 */
package com.ralrelix.sdk.geofence;

import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.location.SampleSource;
import com.ralrelix.sdk.provider.LocationProvider;

/**
 * The last location sample that arrived.
 */
public final class LastLocationStore implements LocationProvider, SampleSource {

    /**
     * Volatile, so a reader on another thread sees the newest write.
     */
    private volatile LocationSample lastSample;

    @Override
    public LocationSample getLastSample() {
        return lastSample;
    }

    @Override
    public void onLocationSample(LocationSample locationSample) {
        lastSample = locationSample;
    }
}
