/*
 * Receives location-update broadcasts that carry a LocationResult and hands each non-empty batch
 * of locations to listeners. Each listener runs on a pooled thread. The listeners live in a
 * companion-level set that every instance shares, and addGpsListener and removeGpsListener bypass
 * the base class's addListener and removeListener. The base onReceive still decides whether
 * handleBroadcast runs at all.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GpsBroadcastReceiver : PointrBroadcastReceiver<GpsBroadcastReceiver.Listener>() {

    companion object {
        const val ACTION_PROCESS_UPDATES = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"
        /**
         * Static, so one listener set serves every GpsBroadcastReceiver instance, independent of
         * the inherited per-instance advertiser.
         */
        private val advertiserImpl = PTRAdvertiserImpl<Listener>()

        fun addGpsListener(listener: Listener) {
            advertiserImpl.addListener(listener)
        }

        fun removeGpsListener(listener: Listener) {
            advertiserImpl.removeListener(listener)
        }
    }

    interface Listener : PointrBroadcastReceiver.Listener {
        fun onGpsLocationsReceived(listOfGpsLocations: List<Location>)
    }

    /**
     * A cached pool creates threads on demand and reuses idle ones, so a slow listener does not
     * hold up the broadcast thread or other listeners.
     */
    private val listenerThreadPool: ExecutorService = Executors.newCachedThreadPool()

    override fun handleBroadcast(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES)
            return

        Plog.v("Processing GPS location updates")
        try {
            val locationResult = LocationResult.extractResult(intent)
            if (locationResult != null) {
                // An empty batch is logged and not advertised, so listeners only ever receive a
                // non-empty list.
                if (locationResult.locations.isEmpty()) {
                    Plog.w("No GPS location returned")
                    return
                }

                advertiserImpl.advertise {
                    // Each listener gets its own task, and all of them share the same locations
                    // list. An exception thrown inside a task stays in its discarded Future and
                    // never reaches the catch below.
                    listenerThreadPool.submit {
                        it.onGpsLocationsReceived(
                            locationResult.locations
                        )
                    }
                }

            } else {
                Plog.w("No GPS location result")
            }
        } catch (e: Exception) {
            Plog.e("Cannot get GPS location updates due to: " + e.message)
        }
    }
}
