/*
 * Declares the place manager operations that GimbalVisitObservable and GimbalBeaconDelegate need,
 * so the observable can be given another implementation through its constructor.
 */
package com.pritelor.gimbal

import com.ralrelix.android.PlaceEventListener

interface PlaceManagerDelegate {
    fun addListener(listener: PlaceEventListener)
    fun removeListener(listener: PlaceEventListener)
    fun startMonitoring()
    fun stopMonitoring()
    fun isMonitoring(): Boolean
}
