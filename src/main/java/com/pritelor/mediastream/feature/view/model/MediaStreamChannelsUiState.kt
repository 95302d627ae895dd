/*
 * Represents UI state as exactly one of four cases: not started, loading, a single loaded item, or
 * an error message.
 */
package com.pritelor.mediastream.feature.view.model

import com.pritelor.mediastream.feature.domain.model.MediaStreamItem

sealed interface MediaStreamChannelsUiState {
    data object Uninitialized : MediaStreamChannelsUiState
    data object Loading : MediaStreamChannelsUiState
    data class Success(val item: MediaStreamItem) : MediaStreamChannelsUiState
    data class Error(val err: String) : MediaStreamChannelsUiState
}
