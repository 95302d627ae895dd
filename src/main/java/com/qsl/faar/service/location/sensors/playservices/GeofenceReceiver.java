package com.qsl.faar.service.location.sensors.playservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.sdk.geofence.GeofenceManager;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.location.LocationSample;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions (GeofenceManager's PendingIntent): the triggering fix goes to the location
 * hub, and the user-location fences are centred again on it.
 */
public final class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkComponents components = AppInitializer.initialize(context);
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringLocation() == null) {
            return;
        }
        LocationSample sample = new LocationSample(event.getTriggeringLocation());
        components.locationHub.onLocationSample(sample);
        GeofenceManager.getInstance().startGeofencing(sample);
    }
}
