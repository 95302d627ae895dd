package com.pritelor.library.feature.discover.view.model.discover

import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import java.time.ZonedDateTime

/**
 * The Discover screen: not yet asked for, loading, nothing to show, failed, or its containers.
 */
sealed class DiscoverUiState {
    data object Uninitialized : DiscoverUiState()
    data object Loading : DiscoverUiState()
    data object Empty : DiscoverUiState()
    data object Error : DiscoverUiState()

    data class Success(
        val id: String,
        val name: String,
        val _containers: List<ContainerUiState>,
        val date: ZonedDateTime,
        val authState: AuthState,
        val hasWelcome: Boolean,
        val isEmpty: Boolean,
        val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty
    ) : DiscoverUiState() {
        /** The containers in their sort order. */
        val containers: List<ContainerUiState>
            get() = _containers
    }
}
