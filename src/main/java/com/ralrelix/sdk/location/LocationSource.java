package com.ralrelix.sdk.location;

/**
 * Where location samples come from: listeners hear each one, and the last one is kept.
 */
public interface LocationSource {

    void addListener(SampleSource listener);

    LocationSample getLastLocation();

    void setLastLocation(LocationSample newValue);
}
