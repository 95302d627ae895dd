/*
 * Subscribes to fused location updates from Google Play Services, delivered as broadcasts to
 * GpsBroadcastReceiver, which calls back onGpsLocationsReceived. Each received location is then
 * passed to every registered PTRGpsLocationProviderClient listener through advertise.
 * startGpsUpdates registers with the receiver, then requests updates through a PendingIntent.
 * stopGpsUpdates unregisters and removes the subscription using an equal PendingIntent built the
 * same way, so the two intents must stay identical in component, action and request code.
 */
package com.brabevel

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.internal.gps.PTRGpsLocationProviderClient
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise

internal class GpsLocationRequester(
    private val context: Context,
    private val permissionManager: PermissionManager
) : PTRAdvertiserImpl<PTRGpsLocationProviderClient.Listener>(), GpsBroadcastReceiver.Listener {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Without while-in-use location permission it only logs and returns: no listener is registered
     * and no request is made.
     */
    fun startGpsUpdates(gpsRequestParams: GpsRequestParams) {
        if (!permissionManager.hasLocationPermissionWhileInUse) {
            Plog.e("Location permission is not granted. Won't start to listen to gps updates!")
            return
        }

        // map the requested priority level to a Play Services priority
        val googlePlayServicesPriority: Int = when (gpsRequestParams.priority()) {
            // Example: priority 2 gives high accuracy, 4 balanced, 6 low power, and any value
            // outside 1 to 7, such as 0 or 8, gives passive.
            1,
            2 -> {
                Priority.PRIORITY_HIGH_ACCURACY
            }
            3,
            4 -> {
                Priority.PRIORITY_BALANCED_POWER_ACCURACY
            }
            5,
            6,
            7 -> {
                Priority.PRIORITY_LOW_POWER
            }
            else -> {
                Priority.PRIORITY_PASSIVE
            }
        }

        // Set the desired interval for active location updates
        val locationRequest = LocationRequest.Builder(googlePlayServicesPriority, (gpsRequestParams.intervalSeconds() * 1000).toLong()).build()

        // Registered before the request, so the first broadcast is not missed; it stays registered
        // even if the request then throws SecurityException.
        GpsBroadcastReceiver.addGpsListener(this)

        try {
            val intent = Intent(context, GpsBroadcastReceiver::class.java)
            intent.action = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"

            // Request code 0 with the same component and action makes this equal to the intent in
            // stopGpsUpdates. FLAG_MUTABLE lets the system add the location results to the
            // broadcast.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                pendingIntent!!
            )
        } catch (exception: SecurityException) {
            Plog.e("Location permission is not granted. SDK will not get GPS location updates: $exception")
        }
    }

    /**
     * A batch is forwarded one location at a time, in the order received, to every listener.
     */
    override fun onGpsLocationsReceived(listOfGpsLocations: List<Location>) {
        for (gpsLocation in listOfGpsLocations) {
            advertise { listener -> notifyGpsListener(gpsLocation, listener) }
        }
    }

    fun stopGpsUpdates() {
        GpsBroadcastReceiver.removeGpsListener(this)

        val intent = Intent(context, GpsBroadcastReceiver::class.java)
        intent.action = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"
        // same pending intent as in startGpsUpdates, so the subscription can be removed (equals check)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

        // Removal finds the subscription because this PendingIntent equals the one used to start
        // it.
        fusedLocationClient.removeLocationUpdates(pendingIntent!!)
    }

    private fun notifyGpsListener(gpsLocation: Location, listener: PTRGpsLocationProviderClient.Listener) {
        listener.onGpsLocationReceived(gpsLocation)
    }

}
