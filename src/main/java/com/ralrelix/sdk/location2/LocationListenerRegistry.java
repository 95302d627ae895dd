/*
 * Sends each location sample to every registered source after remembering it as the last sample;
 * getLastSample returns null until the first one arrives.
 */
package com.ralrelix.sdk.location2;

import com.ralrelix.sdk.location.LocationListenerHub;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.location.SampleSource;
import com.ralrelix.sdk.util.ListenerList;

public final class LocationListenerRegistry implements LocationListenerHub {

    public ListenerList<SampleSource> listeners = new ListenerList<>();

    public LocationSample lastSample;

    @Override
    public final void addListener(SampleSource sampleSource) {
        this.listeners.add(sampleSource);
    }

    @Override
    public final synchronized LocationSample getLastSample() {
        return this.lastSample;
    }

    @Override
    public final void onLocationSample(LocationSample locationSample) {
        // Stored before notifying, so a source that calls getLastSample during its callback sees
        // this sample.
        this.lastSample = locationSample;
        for (SampleSource sampleSource : this.listeners) {
            sampleSource.onLocationSample(locationSample);
        }
    }
}
