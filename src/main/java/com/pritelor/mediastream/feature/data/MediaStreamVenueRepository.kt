/*
 * Contract for producing venue results as a flow of response variants.
 */
package com.pritelor.mediastream.feature.data

import kotlinx.coroutines.flow.Flow

interface MediaStreamVenueRepository {
    suspend fun items(): Flow<MediaStreamVenueResponse>
}
