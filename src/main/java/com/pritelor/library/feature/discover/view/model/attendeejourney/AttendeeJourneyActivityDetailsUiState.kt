package com.pritelor.library.feature.discover.view.model.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity

/** What the details screen body shows. */
enum class ActivityDetailsViewState { Loading, Data, Empty }

/**
 * The details screen's state: the activity (null until loaded or when not found) of the list
 * [listId].
 */
data class AttendeeJourneyActivityDetailsUiState(
    val detailViewState: ActivityDetailsViewState = ActivityDetailsViewState.Loading,
    val attendeeJourneyActivity: AttendeeJourneyActivity? = null,
    val listId: String = "",
)
