/*
 * Registers itself for the system's location-providers-changed broadcast as soon as it is built.
 * It uses the application context, so the registration is not tied to an activity's life. On each
 * broadcast it reads whether location is enabled and passes that, or null, to every listener. A
 * listener added later hears only later broadcasts.
 */
package com.ralrelix.sdk.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.ralrelix.sdk.storage.AppConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Geofencing is available while the device's location is on; listeners are told when the location providers
 * change.
 */
public final class GeofenceAvailabilityMonitor extends BroadcastReceiver {

    public final AppConfig appConfig;
    public final Context context;
    /**
     * A copy-on-write list, so a listener added while a broadcast is being handed out does not
     * disturb the loop.
     */
    public final CopyOnWriteArrayList<GeofenceAvailabilityListener> listeners = new CopyOnWriteArrayList<>();

    public GeofenceAvailabilityMonitor(AppConfig appConfig, Context context) {
        this.appConfig = appConfig;
        this.context = context.getApplicationContext();
        ContextCompat.registerReceiver(this.context, this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                ContextCompat.RECEIVER_EXPORTED);
    }

    public void addListener(GeofenceAvailabilityListener listener) {
        listeners.add(listener);
    }

    /**
     * Null when the location service can't be had.
     */
    public Boolean isAvailable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When there is no location service, listeners receive null, which they take as unknown.
        return locationManager != null ? LocationManagerCompat.isLocationEnabled(locationManager) : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean available = isAvailable();
        for (GeofenceAvailabilityListener listener : listeners) {
            listener.onAvailabilityChanged(available);
        }
    }
}
