/*
 * Resolves venues and their map points of interest, running every lookup on the injected
 * dispatcher, which is Dispatchers.IO by default. Venue lookups delegate to VenueRepository. The
 * identifier overload picks a repository call by object type, and the POI lookups go through the
 * manager held by PointrSource.
 */
package com.pritelor.pointr.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.data.ObjectTypeHelper
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetVenueUseCase(
    private val venueRepository: VenueRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getVenue(
        serial: Long
    ) = withContext(dispatcher) {
        venueRepository.getVenue(serial)
    }

    suspend fun getVenueFromOriginalSerial(
        venueOriginalSerial: String
    ) = withContext(dispatcher) {
        venueRepository.getVenueFromOriginalSerial(venueOriginalSerial)
    }

    /**
     * Get a venue from a specified object. This object might be a session, venue or entity that has an _association_ with the venue.
     */
    suspend fun getVenue(
        identifier: ObjectIdentifier
    ) = withContext(dispatcher) {
        // Types are checked in order: session, then entity, then venue, and unknown types yield
        // null. Unlike getVenue(serial), this overload returns a plain nullable venue and flattens
        // any non-success Result to null.
        when {
            ObjectTypeHelper.isSession(identifier) -> venueRepository.getVenueFromSessionSerial(identifier.id)
            ObjectTypeHelper.isEntity(identifier) -> venueRepository.getVenueFromEntitySerial(identifier.id)
            ObjectTypeHelper.isVenue(identifier) -> {
                // A venue identifier holds its numeric serial as a string. A non-numeric id such
                // as "abc" makes the whole block return null instead of throwing.
                val id = identifier.id.toLongOrNull() ?: return@withContext null
                when (val venueResult = venueRepository.getVenue(id)) {
                    is Result.Success -> venueResult.data
                    else -> null
                }
            }

            else -> null
        }
    }


    suspend fun findVenuePOI(site: Site, venueOriginalSerial: String?): Poi? = withContext(dispatcher) {
        // A null original serial returns null without touching the POI manager.
        venueOriginalSerial?.let { originalSerial ->
            val poiManager = PointrSource.pointr?.poiManager
            if (poiManager == null) {
                // This only logs. The safe call below still yields null when the manager is
                // missing.
                Log.d(TAG, "poi manager is null")
            }
            poiManager?.getPoiByExternalIdentifier(
                site,
                originalSerial
            )
        }
    }

    /**
     * Uses the venue's original serial, so a venue without one finds no POI.
     */
    suspend fun findVenuePOI(site: Site, venue: VenueDataUI): Poi? =
        findVenuePOI(site, venue.originalSerial)


    companion object {
        const val TAG = "GetVenueUseCase"
    }
}
