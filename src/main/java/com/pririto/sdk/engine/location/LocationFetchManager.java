package com.pririto.sdk.engine.location;

import android.location.Location;

/**
 * LocationFetchManager interface class. It helps us fetch the device location
 * <p>
 * User interacts with methods like @getLocation() and {@link Callback} for callback
 */

public interface LocationFetchManager {
    /**
     * Receives the fetched location, or null if none could be fetched
     */
    @FunctionalInterface
    public interface Callback {
        /**
         * Receives null on a missing permission, a disabled provider or a timeout, so
         * implementations must handle it.
         */
        public void onLocationFetched(Location location);
    }
    
    /**
     * Fetches the current location
     *
     * @param callback callback for us to give back the Location
     */
    public void getLocation(Callback callback);
}
