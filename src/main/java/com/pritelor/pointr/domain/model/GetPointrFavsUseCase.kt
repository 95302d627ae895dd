/*
 * Passes the venueFallback flag straight to VenueRepository and returns its list of favourite
 * venues unchanged.
 */
package com.pritelor.pointr.domain.model

import com.pritelor.pointr.domain.VenueRepository

class GetPointrFavsUseCase(private val venueRepository: VenueRepository) {
    suspend fun getFavs(venueFallback: Boolean): List<MapDataSourceDTO.Venue> {
        return venueRepository.getVenueFavs(venueFallback)
    }

}
