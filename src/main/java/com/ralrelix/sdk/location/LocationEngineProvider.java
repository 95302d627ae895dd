package com.ralrelix.sdk.location;

import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.engine.LocationEngine2;
import com.ralrelix.sdk.services.SystemServices;

public final class LocationEngineProvider {
    /**
     * Lazily creates the shared engine. The null check is not synchronized, so two threads calling
     * at once could each build an engine.
     */
    public static LocationEngine2 getEngine(SystemServices services, LocationPermissionChecker locationPermissionChecker) {
        if (LocationEngine2.instance == null) {
            LocationEngine2.instance = new LocationEngine2(services, locationPermissionChecker);
        }
        return LocationEngine2.instance;
    }
}
