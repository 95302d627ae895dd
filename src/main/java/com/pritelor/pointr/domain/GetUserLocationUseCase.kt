/*
 * Streams the device's indoor position as a Flow of PointrUserLocation values. getLocation opens a
 * callbackFlow that takes the position manager from the shared PointrSource. It sends the current
 * valid location, then registers a listener that sends each later valid one, and unregisters that
 * listener when the flow closes. validateLocation maps a raw calculated location to the model, or
 * returns null. Without a position manager, the flow sends one null and stays open until
 * cancelled.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.domain.model.PointrUserLocation
import com.brabevel.core.management.PositionManager
import com.brabevel.core.positioning.model.CalculatedLocation
import com.selbero.azimov.model.userData.FootFallTracking
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

class GetUserLocationUseCase(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    companion object {
        const val TAG = "GetUserLocationUseCase"
    }

    /**
     * Only creating the flow runs on the dispatcher; the callbackFlow body runs when the Flow is
     * collected.
     */
    suspend fun getLocation(): Flow<PointrUserLocation?> {
        return withContext(dispatcher) {
            callbackFlow {
                val pointrSdk = PointrSource.pointr
                val positionManager = pointrSdk?.positionManager

                if (positionManager == null) {
                    Log.d(TAG, "position manager is null")
                    trySend(null)
                    // callbackFlow fails if its block returns without awaitClose, so the flow is
                    // held open even though nothing more is sent.
                    awaitClose { }
                } else {
                    val positionManagerListener = object : PositionManager.Listener {
                        override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation?) {
                            val validLocation = validateLocation(calculatedLocation)
                            if (validLocation != null) {
                                // trySend does not suspend, so it can be called from this plain
                                // callback; if the channel is full or closed, the location is not
                                // delivered.
                                trySend(validLocation)
                                if (FootFallTracking.isEnabled()) {
                                    // The non-null assertion holds because validateLocation
                                    // returns non-null only for a non-null input; accuracy is
                                    // truncated to an Int.
                                    FootFallTracking(calculatedLocation!!.lat, calculatedLocation.lon, calculatedLocation.levelIndex,
                                        calculatedLocation.accuracy.toInt(), null, calculatedLocation.timestamp).save()
                                    FootFallTracking.sync()
                                }
                            }
                        }
                    }
                    //emit the current location before listening for updates
                    val currentLocation = validateLocation(positionManager.currentCalculatedLocation)
                    if (currentLocation != null) {
                        trySend(currentLocation)
                    }

                    // Registering after the current value is sent means the first emission comes
                    // before any listener update.
                    positionManager.addListener(positionManagerListener)

                    awaitClose { positionManager.removeListener(positionManagerListener) }
                }
            }
        }
    }

    fun validateLocation(location: CalculatedLocation?) : PointrUserLocation? {
        // Either flag is enough: a location with isGeoValid false but isValid true is still
        // returned.
        return if (location != null && (location.isGeoValid || location.isValid)) {
            PointrUserLocation(buildingIdentifier = location.buildingIdentifier, levelIndex = location.levelIndex, geoPoint = location.geoPoint)
        } else {
            null
        }
    }
}
