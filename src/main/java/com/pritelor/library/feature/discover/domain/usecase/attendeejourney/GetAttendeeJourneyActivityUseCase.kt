package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyRequest
import com.pritelor.library.feature.discover.data.repository.attendeejourney.AttendeeJourneyRepository
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * One activity of the attendee's checklists, as the details screen shows it (null when the device
 * holds no such activity).
 */
interface GetAttendeeJourneyActivityUseCase {
    suspend operator fun invoke(activityId: String): Flow<AttendeeJourneyActivity?>
}

/**
 * Reads the activity from the repository (the checklists already on the device) and transforms it
 * as the lists do.
 */
open class DefaultGetAttendeeJourneyActivityUseCase(
    protected val repository: AttendeeJourneyRepository,
    protected val attendeeJourneyTransformer: AttendeeJourneyTransformer,
) : GetAttendeeJourneyActivityUseCase {
    override suspend fun invoke(activityId: String): Flow<AttendeeJourneyActivity?> = flow {
        val response = repository.getAttendeeJourneyActivity(AttendeeJourneyRequest.FindActivity(activityId))
        emit(
            when (response) {
                is Response.Success -> attendeeJourneyTransformer.transform(response.data).firstOrNull { it.id == activityId }
                else -> null
            }
        )
    }
}
