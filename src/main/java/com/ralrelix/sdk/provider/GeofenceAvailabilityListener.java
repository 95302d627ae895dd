package com.ralrelix.sdk.provider;

/**
 * Told when geofencing becomes available or unavailable (null: unknown).
 */
public interface GeofenceAvailabilityListener {
    void onAvailabilityChanged(Boolean available);
}
