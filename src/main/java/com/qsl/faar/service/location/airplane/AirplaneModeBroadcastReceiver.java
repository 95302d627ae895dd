/*
 * Registers itself for airplane mode changes as soon as it is constructed and answers each
 * broadcast by calling updateState on the location controller; unregister undoes the registration.
 */
package com.qsl.faar.service.location.airplane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.ralrelix.sdk.location.LocationController;
import com.ralrelix.sdk.storage.AppConfig;

/**
 * Has the location controller re-check its state when airplane mode is switched.
 */
public final class AirplaneModeBroadcastReceiver extends BroadcastReceiver {

    public final AppConfig appConfig;
    public final Context context;
    public final LocationController locationController;

    public AirplaneModeBroadcastReceiver(AppConfig appConfig, Context context, LocationController locationController) {
        this.appConfig = appConfig;
        // Uses the application context for both registering and unregistering, so the two calls
        // act on the same context whatever context was passed in.
        this.context = context.getApplicationContext();
        this.locationController = locationController;
        ContextCompat.registerReceiver(this.context, this, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        locationController.updateState();
    }

    public void unregister() {
        // A second call throws IllegalArgumentException, because the receiver is then no longer
        // registered.
        context.unregisterReceiver(this);
    }
}
