/*
 * Turns each repository venue response into a domain response. Venue data is transformed and
 * ordered by sortOrder, while error title and detail and the unavailable state pass through as
 * their domain counterparts.
 */
package com.pritelor.mediastream.feature.domain.usecase

import com.pritelor.mediastream.feature.data.MediaStreamVenueRepository
import com.pritelor.mediastream.feature.data.MediaStreamVenueResponse
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenuesResponse
import com.pritelor.mediastream.feature.domain.transform.MediaStreamVenueTransformer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

open class GetMediaStreamVenuesUseCase(
    private val repository: MediaStreamVenueRepository,
    private val transformer: MediaStreamVenueTransformer,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Only the call to repository.items() runs on the dispatcher; the map step runs in whatever
     * context later collects the returned flow.
     */
    suspend operator fun invoke(): Flow<MediaStreamVenuesResponse> = withContext(dispatcher) {
        repository.items()
            .map { toMediaStreamVenuesResponse(it) }
    }

    private fun toMediaStreamVenuesResponse(
        response: MediaStreamVenueResponse
    ): MediaStreamVenuesResponse = when (response) {
        is MediaStreamVenueResponse.Data -> response.data
            .map { transformer.transform(it) }
            .sortedBy { it.sortOrder }
            .let { MediaStreamVenuesResponse.Data(data = it) }
        is MediaStreamVenueResponse.Error -> MediaStreamVenuesResponse.Error(
            title = response.title,
            error = response.error
        )
        MediaStreamVenueResponse.Unavailable -> MediaStreamVenuesResponse.Unavailable
    }
}
