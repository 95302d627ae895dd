/*
 * Turns a broadcast carrying a fused LocationResult into location samples: it makes sure the SDK
 * is initialized, then passes each location of the result, in order, to the location hub as a
 * LocationSample.
 */
package com.qsl.faar.service.location.sensors.playservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.location.LocationSample;
import com.google.android.gms.location.LocationResult;

/**
 * Receives the fused location updates (FusedLocationUpdater's PendingIntent) and hands each fix to the SDK's
 * location hub.
 */
public final class FusedLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the result check, so even an intent with no result initializes the SDK.
        SdkComponents components = AppInitializer.initialize(context);
        if (!LocationResult.hasResult(intent)) {
            return;
        }
        // A result holding several fixes yields one sample per fix.
        for (Location location : LocationResult.extractResult(intent).getLocations()) {
            components.locationHub.onLocationSample(new LocationSample(location));
        }
    }
}
