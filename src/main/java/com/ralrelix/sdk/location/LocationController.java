package com.ralrelix.sdk.location;

/**
 * Starts or stops the location updates to match the device's state (airplane mode, permission, settings).
 */
public interface LocationController {
    void updateState();
}
