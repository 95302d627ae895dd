package com.pritelor.library.feature.discover.view.model.container

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse

/**
 * What every Discover section's state holds: which container it is, where it sorts, and whether it
 * is loading, has data, is empty or failed.
 */
interface ContainerUiState {
    val id: String
    val title: String
    val type: ContainerType
    val sortOrder: Int
    val currentState: ContainerViewState
}

sealed class ContainerViewState {
    data object Loading : ContainerViewState()
    data object Data : ContainerViewState()
    data object Empty : ContainerViewState()
    data object Error : ContainerViewState()
}

/** A checklist section has data when it holds an activity, else it is empty. */
fun currentState(activities: List<AttendeeJourneyActivity>): ContainerViewState =
    if (activities.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data

/**
 * The activities of a checklist answer; none for an empty answer, an exception for an error.
 */
fun AttendeeJourneyChecklistResponse.activities(): List<AttendeeJourneyActivity> =
    when (this) {
        is AttendeeJourneyChecklistResponse.ActivityList -> activityList
        AttendeeJourneyChecklistResponse.Empty -> emptyList()
        is AttendeeJourneyChecklistResponse.Error ->
            throw IllegalStateException(detail ?: title, error)
    }
