package com.pririto.sdk.engine.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pririto.sdk.engine.utils.LocationUtil;

import timber.log.Timber;

public final class LocationUpdateListener implements LocationListener {

    public final LocationFetchManagerImpl fetchManager;

    /**
     * Initialize the listener for the given fetch manager
     *
     * @param fetchManager the {@link LocationFetchManagerImpl} waiting for the update
     */
    public LocationUpdateListener(LocationFetchManagerImpl fetchManager) {
        super();
        this.fetchManager = fetchManager;
    }

    /**
     * After getting the new location coordinates, stop the timeout timer,
     * remove the location updates and pass the location to the fetch callback.
     *
     * @param newLocation valid value
     */
    @Override
    public void onLocationChanged(final Location newLocation) {
        // startTimeMillis is set just before updates are requested, so it is non-null when this
        // runs.
        Timber.v("Got location update after %s ms with coordinates=%s & provider=%s",
                System.currentTimeMillis() - fetchManager.startTimeMillis, LocationUtil.getCoordinatesAsString(newLocation), newLocation.getProvider());
        // Cancelled first so the timeout cannot fire afterwards and report a second, null
        // location.
        fetchManager.timeoutTimer.cancel();
        if (fetchManager.locationManager != null) {
            // Single update requests end on their own, but removing the listener keeps a stale
            // listener from reporting later.
            fetchManager.locationManager.removeUpdates(fetchManager.locationListener);
        }
        fetchManager.fetchCallback.onLocationFetched(newLocation);
    }

    /**
     * When the location provider is disabled, stop the timeout timer,
     * remove the location updates and report that no location was fetched.
     *
     * @param locationProvider the name of the disabled provider
     */
    @Override
    public void onProviderDisabled(String locationProvider) {
        // Calls the interface default before running this class's own handling.
        LocationListener.super.onProviderDisabled(locationProvider);
        Timber.w("The location provider '%s' was disabled", locationProvider);
        fetchManager.timeoutTimer.cancel();
        if (fetchManager.locationManager != null) {
            fetchManager.locationManager.removeUpdates(fetchManager.locationListener);
        }
        // Null tells the caller no location could be fetched; the geofence check then fails.
        fetchManager.fetchCallback.onLocationFetched(null);
    }

    @Override
    public void onProviderEnabled(String locationProvider) {
        Timber.d("onProviderEnabled called");
    }

    @Override
    public void onStatusChanged(String locationProvider, int status, Bundle extras) {
        Timber.d("onStatusChanged called");
    }
}
