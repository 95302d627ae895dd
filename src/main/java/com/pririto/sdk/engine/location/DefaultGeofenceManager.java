package com.pririto.sdk.engine.location;

import android.location.Location;

import com.pririto.sdk.engine.models.venue.Geofence;
import com.pririto.sdk.engine.utils.LocationUtil;

import timber.log.Timber;

/**
 * DefaultGeofenceManager class  uses the GeoFence details to check and update user availability
 */
public final class DefaultGeofenceManager implements GeofenceManager {
    /**
     * Checks start enabled; while disabled, geofenceCheck reports true without fetching a
     * location.
     */
    public boolean geoCheckEnabled = true;
    public Geofence targetGeofence = null;
    /**
     * Holds the callback for the one pending check. A second check before the fetch returns
     * replaces both it and the target.
     */
    public Callback geofenceCallback;
    public final LocationFetchManager locationFetchManager;
    
    /**
     * Initialize the DefaultGeoFenceManager
     */
    public DefaultGeofenceManager() {
        locationFetchManager = LocationFetchManagerModule.getInstance();
    }
    
    /**
     * Handles the fetched location
     * <p>
     * Compares the user location with the target geofence and reports whether it lies within the radius
     *
     * @param location the fetched user location, or null if none could be fetched
     */
    public void handleFetchedLocation(Location location) {
        // Runs once per fetch result. A missing geofence or location counts as a failed check
        // rather than a skipped one.
        Timber.v("Got location fetch callback for check with result=%s", location);
        Boolean geofenceResult = null;
        if (targetGeofence == null || location == null) {
            Timber.w("Cannot compare coordinates: geofence=%s, targetLocation=%s", targetGeofence, location);
        } else {
            // The empty provider name is fine here because this Location only carries coordinates
            // for distanceTo.
            Location targetLocation = new Location("");
            targetLocation.setLongitude(targetGeofence.getLongitude());
            targetLocation.setLatitude(targetGeofence.getLatitude());
            Timber.v("Comparing user coordinates of %s and target coordinates of %s",
                    LocationUtil.getCoordinatesAsString(targetLocation),
                    LocationUtil.getCoordinatesAsString(location));
            double distanceInMeters = location.distanceTo(targetLocation);
            // Strictly inside the radius: a user exactly radius meters away fails. The radius is
            // compared as meters.
            geofenceResult = distanceInMeters < targetGeofence.getRadius();
        }
        if (Boolean.TRUE.equals(geofenceResult)) {
            Timber.d("Geofence check for data=%s was successful", targetGeofence);
            if (geofenceCallback != null) {
                geofenceCallback.onGeofenceCheckResult(true);
                // Cleared after one use so a later, late location update cannot report a second
                // result for the same check.
                geofenceCallback = null;
            }
        } else {
            Timber.w("Geofence check for data=%s was not successful", targetGeofence);
            if (geofenceCallback != null) {
                geofenceCallback.onGeofenceCheckResult(false);
                geofenceCallback = null;
            }
        }
    }
    
    /**
     * One shared reference handed to every fetch, so results always go through
     * handleFetchedLocation.
     */
    public final LocationFetchManager.Callback locationFetchCallback = this::handleFetchedLocation;
    
    /**
     * Do a  Geo-fencing check by verifying with the Geofence details
     *
     * @param geoFence {@link Geofence}
     * @param callback receives the result of the geofencing check
     */
    @Override
    public void geofenceCheck(Geofence geoFence, Callback callback) {
        if (!geoCheckEnabled) {
            Timber.v("No geofence check being done due to it being disabled");
            // Reported straight away on the calling thread, and the stored target and callback are
            // not touched.
            callback.onGeofenceCheckResult(true);
        } else {
            Timber.d("Performing geofence check for data=%s", geoFence);
            // Stored before the fetch starts because the fetch may answer synchronously from the
            // last known location.
            targetGeofence = geoFence;
            geofenceCallback = callback;
            locationFetchManager.getLocation(locationFetchCallback);
        }
    }
    
    
    /**
     * Getter to know whether geofence checks are enabled or not
     *
     * @return {@link DefaultGeofenceManager#geoCheckEnabled}
     * @see GeofenceManager#geofenceCheck(Geofence, Callback)
     */
    @Override
    public boolean isGeoCheckEnabled() {
        return geoCheckEnabled;
    }
    
    
    /**
     * Setter for geoCheckEnabled
     *
     * @param geoCheckEnabled the status as to which if geofenceCheck is being done or not
     */
    @Override
    public void toggleGeoCheck(boolean geoCheckEnabled) {
        Timber.d("Toggling geofence checks to: %s", geoCheckEnabled ? "enabled" : "disabled");
        this.geoCheckEnabled = geoCheckEnabled;
    }
}
