package com.ralrelix.internal.protocol;

/**
 * Which geofences around the user's own location are registered: none, the 50 m "tight" one, the 2250 m "safety"
 * one, or both.
 */
public enum UserLocationGeofenceMode {
    OFF,
    SMALL,
    LARGE,
    SMALL_AND_LARGE
}
