/*
 * Closed set of venue outcomes: Data carries the DTO list, Unavailable marks the feature as off,
 * and Error holds a title with an optional cause.
 */
package com.pritelor.mediastream.feature.data

import com.pritelor.mediastream.feature.data.model.MediaStreamVenueDTO

sealed class MediaStreamVenueResponse {

    data class Data(
        val data: List<MediaStreamVenueDTO>
    ) : MediaStreamVenueResponse()

    object Unavailable : MediaStreamVenueResponse(){
    }

    data class Error(
        val title: String,
        val error: Throwable? = null
    ) : MediaStreamVenueResponse()
}
