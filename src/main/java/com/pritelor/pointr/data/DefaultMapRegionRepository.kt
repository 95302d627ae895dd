/*
 * Implements MapRegionRepository on top of the local data source. It resolves a region either by
 * its own id or, in two steps, from a venue serial.
 */
package com.pritelor.pointr.data

import com.pritelor.pointr.data.local.MapRegionLocalDataSource
import com.pritelor.pointr.domain.MapRegionRepository
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result

class DefaultMapRegionRepository(private val localDataSource: MapRegionLocalDataSource) : MapRegionRepository {

    override suspend fun getMapRegion(mapRegionId: Long): Result<MapDataSourceDTO.MapRegion, DataSourceError> {
        return localDataSource.getMapRegion(mapRegionId)
    }

    override suspend fun getMapRegionFromVenueSerial(venueId: Long): Result<MapDataSourceDTO.MapRegion, DataSourceError> {
        // The venue lookup returns a bare region id rather than a Result, so this method's Result
        // error channel comes only from the getMapRegion call that follows.
        val mapRegionId = localDataSource.getMapRegionFromVenueSerial(venueId)
        return getMapRegion(mapRegionId)
    }
}
