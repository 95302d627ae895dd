package com.ralrelix.sdk.placeevents;

/**
 * Where geofence place events go.
 */
public interface EventSink {
}
