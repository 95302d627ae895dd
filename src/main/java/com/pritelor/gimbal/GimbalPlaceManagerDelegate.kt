/*
 * Forwards listener registration and monitoring calls to the Gimbal SDK's PlaceManager singleton,
 * fetching the singleton again on every call.
 */
package com.pritelor.gimbal

import android.os.Looper
import com.ralrelix.android.PlaceEventListener
import com.ralrelix.android.PlaceManager

class GimbalPlaceManagerDelegate : PlaceManagerDelegate {

    override fun addListener(listener: PlaceEventListener) {
        getPlaceManager().addListener(listener)
    }

    override fun removeListener(listener: PlaceEventListener) {
        getPlaceManager().removeListener(listener)
    }

    override fun startMonitoring() {
        getPlaceManager().startMonitoring()
    }

    override fun stopMonitoring() {
        getPlaceManager().stopMonitoring()
    }

    /**
     * A calling thread without a Looper gets one prepared before PlaceManager.getInstance runs, so
     * the SDK is reached only from threads that have a Looper; the null check means each thread
     * prepares one at most once.
     */
    private fun getPlaceManager(): PlaceManager {

        // Make sure the calling thread has a looper before accessing the place manager
        if (Looper.myLooper() == null) Looper.prepare()

        return PlaceManager.getInstance()
    }

    override fun isMonitoring(): Boolean {
        return getPlaceManager().isMonitoring
    }
}
