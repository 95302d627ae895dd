/*
 * Every three seconds while a path session exists, puts the map tracking worker into the
 * path-tracking mode that fits the current location. A valid calculated location selects indoor
 * PATH_TRACKING; one that is only geo-valid selects OUTDOOR_PATH_TRACKING. Each run ends by
 * calling reset, which schedules the next run and lets the cycle stop once the session is gone.
 * start and reset both cancel the previous timer first, so one handler keeps at most one pending
 * task.
 */
package com.brabevel.core.map.handlers

import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class PathTrackingModeFocusHandler(val mapWidgetFragment: WeakReference<PTRMapWidgetFragment>) {

    private var timer: Timer? = null

    fun cancel() {
        // Any exception from cancelling is swallowed so that start and reset always go on.
        try {
            timer?.cancel()
        } catch (ex: Exception) {
        }
    }

    fun reset() {
        cancel()
        if (mapWidgetFragment.get()?.mapFragment?.currentPathSession == null)
            return

        start()
    }

    fun start() {

        cancel()
        // A fresh Timer is created each time because a cancelled java.util.Timer cannot schedule
        // new tasks.
        timer = Timer()
        // Scheduled once, 3000 ms ahead. The repetition comes from reset at the end of run, not
        // from a periodic schedule.
        timer?.schedule(object : TimerTask() {
            override fun run() {

                val calculatedLocation = Pointr.getPointr()?.positionManager?.currentCalculatedLocation

                if (calculatedLocation != null) {
                    val trackingModeManager = mapWidgetFragment.get()?.mapFragment?.trackingModeWorker
                    // isValid is checked first, so an indoor-valid location wins even if it is
                    // also geo-valid. A location that is neither leaves the mode unchanged.
                    if (calculatedLocation.isValid) {
                        if (trackingModeManager?.currentMode != MapTrackingMode.PATH_TRACKING) {
                            trackingModeManager?.updateTrackingMode(MapTrackingMode.PATH_TRACKING)
                        }
                    } else if (calculatedLocation.isGeoValid) {
                        if (trackingModeManager?.currentMode != MapTrackingMode.OUTDOOR_PATH_TRACKING) {
                            trackingModeManager?.updateTrackingMode(MapTrackingMode.OUTDOOR_PATH_TRACKING)
                        }
                    }
                }

                // Runs on the timer thread: it cancels this timer and starts a new one only while
                // a path session still exists.
                reset()
            }
        }, 3000)
    }
}
