package com.pritelor.beacon

import com.pritelor.beacon.visit.BeaconVisit
import io.reactivex.rxjava3.core.Flowable

/**
 * A beacon provider: enabling it gives the stream of its beacon visits.
 */
interface BeaconDelegate {

    fun enable(): Flowable<BeaconVisit>

    fun disable()

    fun isRunning(): Boolean

    fun isAvailable(): Boolean

    fun requiresBluetooth(): Boolean

    fun requiresGPS(): Boolean
}
