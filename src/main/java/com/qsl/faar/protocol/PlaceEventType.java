package com.qsl.faar.protocol;

/**
 * A geofence place event: the device is at the place or has left it.
 */
public enum PlaceEventType {
    AT,
    LEFT
}
