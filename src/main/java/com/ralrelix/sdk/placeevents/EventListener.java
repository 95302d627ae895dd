package com.ralrelix.sdk.placeevents;

/**
 * Told each geofence place event.
 */
public interface EventListener {
    void onEvent(EventRecord event);
}
