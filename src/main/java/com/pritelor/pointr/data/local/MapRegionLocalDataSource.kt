package com.pritelor.pointr.data.local

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.ErrorType
import com.pritelor.pointr.domain.util.Result

/**
 * Contract for operations related to [MapDataSourceDTO.MapRegion].
 *
 * @see MapRegionTransformer
 */
interface MapRegionLocalDataSource {
    /**
     * Returns a [MapDataSourceDTO.MapRegion] representation of a map.
     *
     * @param mapRegionId Unique identifier of the region.
     *
     * @return [MapDataSourceDTO.MapRegion] representation of the region, or a local error.
     */
    suspend fun getMapRegion(mapRegionId: Long): Result<MapDataSourceDTO.MapRegion, ErrorType.Local>

    /**
     * Returns the serial of the region for the provided venue Serial.
     *
     * @param venueSerial Unique identifier of a venue.
     *
     * @return Serial for the associated region.
     */
    suspend fun getMapRegionFromVenueSerial(venueSerial: Long): Long
}
