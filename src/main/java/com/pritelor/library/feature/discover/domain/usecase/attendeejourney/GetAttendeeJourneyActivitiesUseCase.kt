package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse

import kotlinx.coroutines.flow.Flow

/**
 * Use case for retrieving the list of activities in the attendee journey.
 *
 * This interface defines an operation for fetching the activity checklist associated with an
 * attendee's journey. The result is wrapped in an [AttendeeJourneyChecklistResponse]
 * to represent success or error states.
 */
interface GetAttendeeJourneyActivitiesUseCase {
    /**
     * Invokes the use case to get the list of activities for the attendee's journey.
     *
     * @param count Optional count of activities to return.
     * @param listId ID of the list
     *
     * @return A [Flow] emitting [AttendeeJourneyChecklistResponse], which can represent:
     * - [AttendeeJourneyChecklistResponse.Error] when an error occurs during the fetch.
     * - [AttendeeJourneyChecklistResponse.ActivityList] when activities are successfully retrieved.
     */
    suspend operator fun invoke(
        count: Int? = null,
        listId: String
    ): Flow<AttendeeJourneyChecklistResponse>
}
