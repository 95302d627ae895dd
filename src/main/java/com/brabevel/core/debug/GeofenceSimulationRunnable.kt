package com.brabevel.core.debug

import com.brabevel.core.geofence.Geofence
import com.brabevel.core.positioning.model.CalculatedLocation
import java.lang.ref.WeakReference

/**
 * Holds the user at calculatedLocation (inside the geofence when entering, outside when leaving)
 * until endTimeMillis, then stops the debug session.
 */
internal class GeofenceSimulationRunnable(
    private val geofence: Geofence,
    private val weakDebug: WeakReference<PointrDebug>?,
    private val isEnter: Boolean,
    private val calculatedLocation: CalculatedLocation,
    private val endTimeMillis: Long
) : Runnable {
    override fun run() {
        while (System.currentTimeMillis() < endTimeMillis) {
            val debug = weakDebug?.get() ?: return
            debug.positionManager.handleCalculatedLocation(calculatedLocation)
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return
            }
        }
        weakDebug?.get()?.stop()
    }
}
