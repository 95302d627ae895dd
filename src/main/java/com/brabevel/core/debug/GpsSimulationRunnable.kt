package com.brabevel.core.debug

import android.location.Location
import java.lang.ref.WeakReference

/**
 * Feeds the same GPS fix to the location supplier once a second until endTimeMillis, then stops
 * the debug session.
 */
internal class GpsSimulationRunnable(
    private val weakDebug: WeakReference<PointrDebug>,
    private val location: Location,
    private val endTimeMillis: Long
) : Runnable {
    override fun run() {
        while (System.currentTimeMillis() < endTimeMillis) {
            val debug = weakDebug.get() ?: return
            location.time = System.currentTimeMillis()
            debug.locationDataSupplierImpl.onGpsLocationReceived(location)
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return
            }
        }
        weakDebug.get()?.stop()
    }
}
