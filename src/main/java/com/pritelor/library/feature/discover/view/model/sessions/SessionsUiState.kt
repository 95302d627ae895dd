package com.pritelor.library.feature.discover.view.model.sessions

import android.net.Uri
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel

/**
 * UI state model for sessions containers.
 *
 * Schedule data is nested directly inside this model.
 *
 * @property sessions Schedule sessions to display
 * @property deeplink Deep link Uri for the container
 */
data class SessionsUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: ContainerType = ContainerType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: ContainerViewState = ContainerViewState.Loading,

    val showMoreInfo: Boolean = false,

    val sessions: List<ScheduleViewModel> = emptyList(),
    val deeplink: Uri = Uri.EMPTY
) : ContainerUiState
