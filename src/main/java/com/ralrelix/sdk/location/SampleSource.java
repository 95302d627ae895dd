package com.ralrelix.sdk.location;

/**
 * Takes location samples.
 */
public interface SampleSource {
    void onLocationSample(LocationSample locationSample);
}
