/*
 * Holds one attendee journey container's display state as an immutable data class implementing
 * ContainerUiState. Every property has a default, so an instance can be built with no arguments
 * and filled in later through copy.
 */
package com.pritelor.library.feature.discover.view.model.attendeejourney

import android.net.Uri
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState

/**
 * The defaults describe a container that has not been filled yet: sortOrder -1, type UNKNOWN,
 * currentState Loading, deeplink Uri.EMPTY and no activities.
 */
data class AttendeeJourneyUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: ContainerType = ContainerType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: ContainerViewState = ContainerViewState.Loading,
    val showMoreInfo: Boolean = false,
    val listId: String = "",
    val maxVisibleCount: Int? = null,
    val deeplink: Uri = Uri.EMPTY,
    val attendeeJourneyActivities: List<AttendeeJourneyActivity> = emptyList(),
) : ContainerUiState
