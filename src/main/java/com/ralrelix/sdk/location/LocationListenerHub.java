package com.ralrelix.sdk.location;

import com.ralrelix.sdk.provider.LocationProvider;

/**
 * Where location samples arrive; hands each to its listeners and keeps the last.
 */
public interface LocationListenerHub extends SampleSource, LocationProvider {
    void addListener(SampleSource sampleSource);
}
