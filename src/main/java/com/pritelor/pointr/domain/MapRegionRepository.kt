/*
 * Declares suspend lookups of a map region, by its own id or by a venue serial, each failing with
 * DataSourceError.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result

interface MapRegionRepository {
    suspend fun getMapRegion(mapRegionId: Long): Result<MapDataSourceDTO.MapRegion, DataSourceError>

    suspend fun getMapRegionFromVenueSerial(venueId: Long): Result<MapDataSourceDTO.MapRegion, DataSourceError>
}
