/*
 * Models the items screen as a sealed set of states: three with no data, LoadingVenue holding a
 * venue, Error with an optional venue, and Success with a venue. In Error and Success the items
 * default to Uninitialized, and in Success the captions do too.
 */
package com.pritelor.mediastream.feature.view.model

import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue

public sealed interface MediaStreamItemsUiState {
    public object Uninitialized : MediaStreamItemsUiState

    public object Loading : MediaStreamItemsUiState

    public object Unavailable : MediaStreamItemsUiState

    public data class LoadingVenue(
        val venue: MediaStreamVenue,
    ) : MediaStreamItemsUiState

    /**
     * The venue is nullable, so an error can be shown even when no venue is known.
     */
    public data class Error(
        val venue: MediaStreamVenue?,
        val items: MediaStreamItemsData = MediaStreamItemsData.Uninitialized,
    ) : MediaStreamItemsUiState

    public data class Success(
        val venue: MediaStreamVenue,
        val items: MediaStreamItemsData = MediaStreamItemsData.Uninitialized,
        val captions: MediaStreamCaptionsData = MediaStreamCaptionsData.Uninitialized,
    ) : MediaStreamItemsUiState
}
