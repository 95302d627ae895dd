package com.pririto.sdk.engine.location;

import com.pririto.sdk.engine.models.venue.Geofence;

/**
 * GeofenceManager interface class. It helps us check the geofencing check status
 * <p>
 * User interacts with methods like @geofenceCheck and @toggleGeoCheck()
 */

public interface GeofenceManager {
    /**
     * Single-method callback so callers can pass a lambda; a disabled check still reports true
     * through it.
     */
    @FunctionalInterface
    public interface Callback {
        /**
         * Called once per check; the value is the only result passed back, with no reason for a
         * failure.
         */
        public void onGeofenceCheckResult(boolean geofenceCheckResult);
    }

    /**
     * Checks if the Geofence is valid
     *
     * @param geofence contains all the geofence details
     * @param callback callback for us to give back the result of the check
     */
    public void geofenceCheck(Geofence geofence, Callback callback);

    /**
     * Getter for whether geofence checks are enabled
     *
     * @return the status of geofence check
     */
    public boolean isGeoCheckEnabled();

    /**
     * Setter for whether geofence checks are enabled
     *
     * @param geoCheckEnabled status for geofence check
     */
    public void toggleGeoCheck(boolean geoCheckEnabled);
}
