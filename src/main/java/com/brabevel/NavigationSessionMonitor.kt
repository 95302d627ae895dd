package com.brabevel

import android.os.SystemClock
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Keeps whether a navigation session is running and since when; the path handler reports its
 * start and end, and the end logs how long it ran.
 */
object NavigationSessionMonitor {

    @Volatile
    var isNavigationActive: Boolean = false
        private set

    private var startedAt = 0L

    fun onNavigationStarted() {
        isNavigationActive = true
        startedAt = SystemClock.elapsedRealtime()
        Plog.v("Navigation session started")
    }

    fun onNavigationEnded() {
        // An end without a start (a session that never reached the map) is not logged.
        if (!isNavigationActive) return
        isNavigationActive = false
        Plog.v("Navigation session ended after ${SystemClock.elapsedRealtime() - startedAt} ms")
    }
}
