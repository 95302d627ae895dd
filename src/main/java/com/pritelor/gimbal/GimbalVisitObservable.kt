/*
 * Wraps Gimbal place callbacks as an RxJava Observable of BeaconVisit. Each subscription creates a
 * GimbalListener that is both the PlaceEventListener and the subscriber's Disposable. The listener
 * is handed to onSubscribe, registered with the place manager, and then monitoring starts. Visit
 * starts become ARRIVAL, visit ends become DEPARTURE, and each beacon sighting becomes one DWELL
 * per current visit. Disposing the listener unregisters it and stops monitoring.
 */
package com.pritelor.gimbal

import com.pritelor.beacon.TriggerType
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.beacon.visit.GenericBeaconVisit
import com.pritelor.gimbal.config.GimbalConfig
import com.ralrelix.android.BeaconSighting
import com.ralrelix.android.Place
import com.ralrelix.android.PlaceEventListener
import com.ralrelix.android.Visit
import com.selbero.azimov.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class GimbalVisitObservable(
    private val placeManager: PlaceManagerDelegate = GimbalPlaceManagerDelegate(),
    private val timeProvider: () -> Long = { System.currentTimeMillis() }
) : Observable<BeaconVisit>() {

    override fun subscribeActual(observer: Observer<in BeaconVisit>) {

        val everDwellingSightingHandler = GimbalListener(placeManager, observer, timeProvider)
        // onSubscribe runs before the listener is registered, so the observer holds the Disposable
        // before any place event can reach it.
        observer.onSubscribe(everDwellingSightingHandler)
        placeManager.addListener(everDwellingSightingHandler)

        // Monitoring starts on every subscription, and the listener's dispose stops it on the same
        // place manager, so disposing one subscription also affects any other made through that
        // manager.
        placeManager.startMonitoring()
    }

    private class GimbalListener(
        private val placeManager: PlaceManagerDelegate,
        private val observer: Observer<in BeaconVisit>,
        private val timeProvider: () -> Long
    ) : PlaceEventListener(), Disposable {

        /**
         * compareAndSet on this flag lets removal and stopMonitoring run once, even if dispose is
         * called repeatedly or from several threads.
         */
        private val disposed = AtomicBoolean()
        private val gimbalConfig = GimbalConfig()

        override fun onVisitStart(visit: Visit) {
            Log.v(TAG, "onVisitStart: $visit")
            val gimbalPlace = visit.place
            // ARRIVAL reports the moment the visit began, so it carries duration 0 and no signal
            // strength.
            observer.onNext(
                GenericBeaconVisit(
                    identifier = gimbalPlace.name,
                    triggerType = TriggerType.ARRIVAL,
                    signalStrength = null,
                    triggeredAt = visit.arrivalTimeInMillis,
                    duration = 0,
                    uaTag = gimbalPlace.getUATag()
                )
            )
        }

        /**
         * Departure is stamped with the departure time and reports the visit's dwell time.
         */
        override fun onVisitEnd(visit: Visit) {
            Log.v(TAG, "onVisitEnd: $visit")

            val gimbalPlace = visit.place
            observer.onNext(
                GenericBeaconVisit(
                    identifier = gimbalPlace.name,
                    triggerType = TriggerType.DEPARTURE,
                    signalStrength = null,
                    triggeredAt = visit.departureTimeInMillis,
                    duration = visit.dwellTimeInMillis,
                    uaTag = gimbalPlace.getUATag()
                )
            )
        }

        override fun onBeaconSighting(beaconSighting: BeaconSighting, list: List<Visit>) {
            // An empty visit list emits nothing; with two current visits, two DWELL events are
            // emitted, both with the sighting's rssi and each stamped by its own timeProvider
            // call.
            list.forEach {

                Log.v(TAG, "onBeaconSighting: $it")

                val gimbalPlace = it.place
                observer.onNext(
                    GenericBeaconVisit(
                        identifier = gimbalPlace.name,
                        triggerType = TriggerType.DWELL,
                        signalStrength = GimbalSignalStrength(beaconSighting.rssi),
                        triggeredAt = timeProvider(),
                        duration = it.dwellTimeInMillis,
                        uaTag = gimbalPlace.getUATag()
                    )
                )
            }
        }

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                placeManager.removeListener(this)
                placeManager.stopMonitoring()
            }
        }

        private fun Place.getUATag(): String? {
            // The attribute key comes from configuration; a place with null attributes yields a
            // null tag.
            return attributes?.getValue(gimbalConfig.beaconGeofenceAttribute())
        }

        companion object {
            const val TAG = "GimbalListener"
        }
    }
}
