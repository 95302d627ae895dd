/*
 * Hands out one shared LocationEngine: it is created on the first call and kept in
 * LocationEngine.instance, and later calls return that same object and ignore their arguments.
 */
package com.ralrelix.sdk.location;

import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.engine.LocationEngine;
import com.ralrelix.sdk.services.SystemServices;

public final class LocationEngineProvider {
    public static LocationEngine getEngine(SystemServices services, LocationPermissionChecker locationPermissionChecker) {
        if (LocationEngine.instance == null) {
            LocationEngine.instance = new LocationEngine(services, locationPermissionChecker);
        }
        return LocationEngine.instance;
    }
}
