/*
 * Result of loading venues: a venue list, an error with a title and an optional cause, or
 * Unavailable.
 */
package com.pritelor.mediastream.feature.domain.model

sealed class MediaStreamVenuesResponse {
    data class Data(val data: List<MediaStreamVenue>) : MediaStreamVenuesResponse()
    data class Error(val title: String, val error: Throwable? = null): MediaStreamVenuesResponse()
    object Unavailable : MediaStreamVenuesResponse()
}
