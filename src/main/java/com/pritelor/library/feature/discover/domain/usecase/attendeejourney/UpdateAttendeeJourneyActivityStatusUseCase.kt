package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse

import kotlinx.coroutines.flow.Flow

/**
 * UseCase that based on [AttendeeJourneyActivityStatus] to update activity status
 */
interface UpdateAttendeeJourneyActivityStatusUseCase {
    /**
     * Invokes UseCase using a defined [AttendeeJourneyActivityStatus] returns list of activities
     * filtered by default filter
     *
     * @param attendeeJourneyActivityStatus type of status used for updating activity
     * @param listId ID of the list
     */
    suspend operator fun invoke(
        attendeeJourneyActivityStatus: AttendeeJourneyActivityStatus,
        listId: String,
        count: Int? = null
    ): Flow<AttendeeJourneyChecklistResponse>
}
