package com.pririto.sdk.engine.location;

import android.os.CountDownTimer;

import timber.log.Timber;

/**
 * Ends a pending fetch after 15 seconds by reporting no location. The one-second tick does
 * nothing.
 */
public final class LocationTimeoutTimer extends CountDownTimer {
    
    public static final long TIME_LIMIT_MILLIS = 15 * 1_000L;
    public final LocationFetchManagerImpl fetchManager;

    /**
     * Initialize the timer with the TIME_LIMIT_MILLIS value
     *
     * @param fetchManager {@link LocationFetchManagerImpl}
     */
    public LocationTimeoutTimer(LocationFetchManagerImpl fetchManager) {
        super(TIME_LIMIT_MILLIS, 1000);
        this.fetchManager = fetchManager;
    }

    /**
     * Removes the location updates once finished
     * and reports that no location was fetched
     */
    @Override
    public void onFinish() {
        Timber.d("Geofence check timed out after %s milliseconds", TIME_LIMIT_MILLIS);
        if (fetchManager.locationManager != null) {
            // Stops the still-pending request so a late update cannot report after the timeout
            // already did.
            fetchManager.locationManager.removeUpdates(fetchManager.locationListener);
        }
        fetchManager.fetchCallback.onLocationFetched(null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

}
