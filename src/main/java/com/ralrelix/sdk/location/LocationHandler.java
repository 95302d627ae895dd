package com.ralrelix.sdk.location;

import com.ralrelix.sdk.pipeline.PlaceEventDispatcher;

/**
 * Turns location samples into place events.
 */
public interface LocationHandler extends SampleSource {

    /** Evaluates the last sample again (the places changed). */
    void refresh();

    LocationController getLocationController();

    void setEventDispatcher(PlaceEventDispatcher placeEventDispatcher);

    void start();
}
