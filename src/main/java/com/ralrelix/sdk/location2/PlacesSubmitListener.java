/*
 * When places are updated, restarts geofencing around the last known location sample and waits for
 * the task; the updated list itself is not read. Without a stored sample it does nothing.
 */
package com.ralrelix.sdk.location2;

import com.ralrelix.sdk.geofence.GeofenceManager;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.places.PlacesListener;
import com.ralrelix.sdk.provider.LocationProvider;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PlacesSubmitListener implements PlacesListener {

    public static final SdkLogger logger = new SdkLogger(PlacesSubmitListener.class.getName());

    public LocationProvider locationProvider;

    public PlacesSubmitListener(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    @Override
    public final void onPlacesUpdated(List<OrganizationPlace> list) {
        LocationSample lastSample = this.locationProvider.getLastSample();
        if (lastSample != null) {
            Task<Void> task = GeofenceManager.getInstance().startGeofencing(lastSample);
            // Tasks.await throws IllegalStateException when called on the main thread, so this
            // callback has to run on a background thread.
            try {
                // Blocks the calling thread up to five seconds; failures and timeouts are only
                // logged, and the interrupt flag is restored.
                Tasks.await(task, 5000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                // Logs the task's own failure rather than the wrapping ExecutionException.
                logger.w("Geofence rebuild failed", e.getCause());
            } catch (InterruptedException unused) {
                logger.w("Geofence rebuild interrupted");
                Thread.currentThread().interrupt();
            } catch (TimeoutException e2) {
                // A timeout does not cancel the task, and its later result is not checked.
                logger.w("Geofence rebuild timed out", e2);
            }
        }
    }
}
