/*
 * Declares the mapping from a venue DTO to a domain venue, with no extra context.
 */
package com.pritelor.mediastream.feature.domain.transform

import com.pritelor.mediastream.feature.data.model.MediaStreamVenueDTO
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue

interface MediaStreamVenueTransformer {
    fun transform(value: MediaStreamVenueDTO): MediaStreamVenue
}
