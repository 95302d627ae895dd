/*
 * Declares suspend venue lookups: by serial, by an entity or session serial, by original serial,
 * and a favourites list. Only the numeric-serial lookup returns a Result; the other single lookups
 * return null when nothing is found.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result

interface VenueRepository {

    suspend fun getVenue(venueSerial: Long): Result<MapDataSourceDTO.Venue, DataSourceError>
    suspend fun getVenueFromEntitySerial(entitySerial: String): MapDataSourceDTO.Venue?
    suspend fun getVenueFromSessionSerial(sessionSerial: String): MapDataSourceDTO.Venue?
    suspend fun getVenueFromOriginalSerial(venueOriginalSerial: String): MapDataSourceDTO.Venue?
    suspend fun getVenueFavs(venueFallback: Boolean): List<MapDataSourceDTO.Venue>
}
