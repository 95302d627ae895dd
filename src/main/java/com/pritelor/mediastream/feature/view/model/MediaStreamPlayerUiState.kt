/*
 * Models the player as uninitialized, loading, or a Success wrapping the domain
 * MediaStreamPlayerState, with no error case.
 */
package com.pritelor.mediastream.feature.view.model

import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState

public sealed interface MediaStreamPlayerUiState {
    public object Uninitialized : MediaStreamPlayerUiState

    public object Loading : MediaStreamPlayerUiState

    public data class Success(
        val state: MediaStreamPlayerState,
    ) : MediaStreamPlayerUiState
}
