/*
 * Lists the states the venue screen moves through: Uninitialized at start, Loading during a fetch,
 * then Success with venues, Empty, Unavailable or Error.
 */
package com.pritelor.mediastream.feature.view.model

import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue

sealed interface MediaStreamVenuesUiState {

    data class Success(
        val items: List<MediaStreamVenue> = emptyList()
    ) : MediaStreamVenuesUiState

    object Uninitialized : MediaStreamVenuesUiState

    object Loading : MediaStreamVenuesUiState

    object Empty : MediaStreamVenuesUiState

    object Unavailable : MediaStreamVenuesUiState

    object Error : MediaStreamVenuesUiState
}
