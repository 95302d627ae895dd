/*
 * Fetches the device location from the network provider and hands it to one stored callback.
 * getLocation first answers at once with the last known fix if that fix is under fifteen minutes
 * old. Otherwise it requests a single update and starts the timeout timer. LocationUpdateListener
 * or LocationTimeoutTimer then reads the shared fields below to deliver either a location or null.
 * Each call overwrites the stored callback, so only the latest caller is answered.
 */
package com.pririto.sdk.engine.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.engine.utils.LocationUtil;
import com.pririto.sdk.exceptions.MissingContextException;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * LocationFetchManagerImpl implements the LocationFetchManager
 */
public final class LocationFetchManagerImpl implements LocationFetchManager {
    
    
    /**
     * Shared with the listener and the timer, which unregister the listener through it.
     */
    public final LocationManager locationManager;
    public Callback fetchCallback;
    /**
     * Set only when a fresh update is requested; the listener subtracts it from the current time
     * to log how long the update took.
     */
    public Long startTimeMillis = null; // A null value implies it has not been started.
    public final LocationUpdateListener locationListener = new LocationUpdateListener(this);
    public final LocationTimeoutTimer timeoutTimer = new LocationTimeoutTimer(this);
    
    /**
     * Gets the LocationManager from the current Android context
     *
     * @throws RuntimeException if the context is missing
     */
    public LocationFetchManagerImpl() {
        try {
            // A missing context is rethrown as an unchecked exception, so construction fails
            // instead of leaving locationManager unset.
            locationManager = (LocationManager) ContextProviderModule.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        } catch (MissingContextException ex) {
            Timber.e(ex, "Unable to start LocationFetchManager due to missing context");
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Get the location details from the network provider
     * <p>
     * Uses the last known location if it is recent enough, otherwise requests a single update
     */
    @Override
    public void getLocation(Callback fetchCallback) {
        Timber.v("Attempting to fetch location details from LocationManager");
        this.fetchCallback = fetchCallback;
        // Cleared first so that a call answered from the cached fix keeps no start time from an
        // earlier call.
        startTimeMillis = null;
        try {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation != null) {
                Timber.d("Got lastKnownLocation coordinates:%s", LocationUtil.getCoordinatesAsString(lastKnownLocation));
                // Age of the cached fix on the boot-based clock that both values use. For example,
                // a fix taken 10 minutes ago gives 600,000,000,000 nanos, which is under the
                // 900,000,000,000 limit, so it is returned at once.
                final long gpsOldnessNanos = SystemClock.elapsedRealtimeNanos() - lastKnownLocation.getElapsedRealtimeNanos();
                // 2.7778e-13 is roughly one over 3.6e12, the number of nanos in an hour, so an age
                // of 3.6e12 nanos logs as about 1 hour.
                Timber.v("lastKnownLocation is %s nanos == %s hours old", gpsOldnessNanos, String.valueOf(gpsOldnessNanos * 2.7778e-13));
                if (gpsOldnessNanos < TimeUnit.MINUTES.toNanos(15)) {
                    fetchCallback.onLocationFetched(lastKnownLocation);
                    return;
                }
            }
            Timber.v("Unable to confirm lastKnownLocation -- fetching location instead");
            try {
                startTimeMillis = System.currentTimeMillis();
                Timber.v("Listening for Location changes with starting time in millis: %s", startTimeMillis);
                // The null looper makes the update arrive on the calling thread's looper; the
                // timer started next reports null if no update comes in time.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                timeoutTimer.start();
            } catch (SecurityException ex) {
                Timber.w("Unable to fetch location due to missing permissions");
                fetchCallback.onLocationFetched(null);
            }
        } catch (SecurityException ex) {
            Timber.w("Unable to fetch location due to missing permissions");
            fetchCallback.onLocationFetched(null);
        }
    }
}
