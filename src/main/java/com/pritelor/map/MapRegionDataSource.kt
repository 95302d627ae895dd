package com.pritelor.map

import com.selbero.azimov.util.DataObjectUtil

import io.reactivex.rxjava3.core.Single

interface MapRegionDataSource {

    /**
     * Get the venue map region for the data object with the given type and serial.
     */
    fun getMapRegionForDataObject(dataType: String, serial: Long): Single<MapRegion> =
        dataType
            .let {

                // Fails with IllegalArgumentException when the data object has no linked venue, so
                // no map lookup runs.
                Single.create<Long> { emitter ->
                    (DataObjectUtil.getVenueFromObject(
                        DataObjectUtil.getObject(dataType, serial)
                    )?.serial).let {
                        if (it != null) {
                            emitter.onSuccess(it)
                        } else {
                            emitter.tryOnError(IllegalArgumentException("No venue is linked to $dataType:$serial"))
                        }
                    }
                }
            }
            .map { com.selbero.azimov.model.MapRegion.getMapRegionSerialFromVenueSerial(it) }
            .flatMap {
                // Errors from the serial lookup, including a region hidden from the main map, pass
                // straight through to the subscriber.
                getMapRegionForSerial(it)
            }

    /**
     * Get the map region for the given serial
     */
    fun getMapRegionForSerial(serial: Long): Single<MapRegion>
}
