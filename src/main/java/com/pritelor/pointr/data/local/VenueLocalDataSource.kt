/*
 * Declares the suspending venue lookups served from local storage, keyed by venue, entity, session
 * or original serial, plus a favourites list.
 */
package com.pritelor.pointr.data.local

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.ErrorType
import com.pritelor.pointr.domain.util.Result

interface VenueLocalDataSource {
    /**
     * Only the venue-serial lookup reports failure as a typed local error; the single-venue
     * lookups below signal no match with null.
     */
    suspend fun getVenueWithVenueSerial(venueSerial: Long): Result<MapDataSourceDTO.Venue, ErrorType.Local>
    suspend fun getVenueWithEntitySerial(entitySerial: String): MapDataSourceDTO.Venue?
    suspend fun getVenueWithSessionSerial(sessionSerial: String): MapDataSourceDTO.Venue?
    suspend fun getVenueFavs(venueFallback: Boolean): List<MapDataSourceDTO.Venue>
    suspend fun getVenueWithOriginalSerial(venueOriginalSerial: String): MapDataSourceDTO.Venue?
}
