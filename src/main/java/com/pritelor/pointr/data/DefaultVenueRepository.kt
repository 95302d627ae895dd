/*
 * Implements VenueRepository as a pass-through to the local venue data source. It looks venues up
 * by numeric serial, by original, session or entity serial strings, or as a favourites list. Only
 * the numeric-serial lookup returns a Result with a DataSourceError; the string-keyed lookups
 * return a nullable venue instead.
 */
package com.pritelor.pointr.data

import com.pritelor.pointr.data.local.VenueLocalDataSource
import com.pritelor.pointr.domain.VenueRepository
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result

class DefaultVenueRepository (private val venueLocalDataSource: VenueLocalDataSource) : VenueRepository {

    override suspend fun getVenue(venueSerial: Long): Result<MapDataSourceDTO.Venue, DataSourceError> {
        return venueLocalDataSource.getVenueWithVenueSerial(venueSerial)
    }

    override suspend fun getVenueFromOriginalSerial(venueOriginalSerial: String): MapDataSourceDTO.Venue? {
        return venueLocalDataSource.getVenueWithOriginalSerial(venueOriginalSerial)
    }

    /**
     * venueFallback is forwarded unchanged, so its effect on the favourites list is decided
     * entirely by the local data source.
     */
    override suspend fun getVenueFavs(
        venueFallback: Boolean
    ): List<MapDataSourceDTO.Venue> {
        return venueLocalDataSource.getVenueFavs(venueFallback)
    }

    override suspend fun getVenueFromSessionSerial(sessionSerial: String): MapDataSourceDTO.Venue? {
        return venueLocalDataSource.getVenueWithSessionSerial(sessionSerial)
    }

    override suspend fun getVenueFromEntitySerial(entitySerial: String): MapDataSourceDTO.Venue? {
        return venueLocalDataSource.getVenueWithEntitySerial(entitySerial)
    }

}
