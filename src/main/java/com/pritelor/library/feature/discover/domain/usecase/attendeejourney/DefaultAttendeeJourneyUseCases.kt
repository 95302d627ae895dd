package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyRequest
import com.pritelor.library.feature.discover.data.repository.attendeejourney.AttendeeJourneyRepository
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Every activity of a checklist, at most [count] of them (no filter).
 */
open class DefaultFilterAttendeeJourneyActivities : FilterAttendeeJourneyActivities {
    override fun filterActivities(
        count: Int?,
        activities: List<AttendeeJourneyActivity>
    ): List<AttendeeJourneyActivity> = count?.let { activities.take(it) } ?: activities
}

/**
 * A checklist's activities from the repository (cache, else the service), transformed and filtered
 * as the screen lists them; "view all" is offered when the filter or [count] left some out.
 */
open class DefaultGetAttendeeJourneyActivitiesUseCase(
    protected val attendeeJourneyRepository: AttendeeJourneyRepository,
    protected val attendeeJourneyTransformer: AttendeeJourneyTransformer,
    protected val attendeeJourneyFilter: FilterAttendeeJourneyActivities,
) : GetAttendeeJourneyActivitiesUseCase {
    override suspend fun invoke(count: Int?, listId: String): Flow<AttendeeJourneyChecklistResponse> = flow {
        val response = attendeeJourneyRepository.getAttendeeJourneyActivities(
            AttendeeJourneyRequest.FindActivities(count, listId)
        )
        emit(response.toChecklist(count, attendeeJourneyTransformer, attendeeJourneyFilter))
    }
}

/**
 * Stores the attendee's new status for an activity (synced to the service later, in a batch) and
 * answers the checklist as it now stands; the change reaches the other screens through
 * [activityStatusUseCase].
 */
open class DefaultUpdateAttendeeJourneyActivityStatusUseCase(
    attendeeJourneyRepository: AttendeeJourneyRepository,
    attendeeJourneyTransformer: AttendeeJourneyTransformer,
    attendeeJourneyFilter: FilterAttendeeJourneyActivities,
    val activityStatusUseCase: CollectActivityStatusUpdatesUseCase = CollectActivityStatusUpdatesUseCase(attendeeJourneyFilter),
) : UpdateAttendeeJourneyActivityStatusUseCase {
    val repository: AttendeeJourneyRepository = attendeeJourneyRepository
    val transformer: AttendeeJourneyTransformer = attendeeJourneyTransformer
    val filter: FilterAttendeeJourneyActivities = attendeeJourneyFilter

    override suspend fun invoke(
        attendeeJourneyActivityStatus: AttendeeJourneyActivityStatus,
        listId: String,
        count: Int?
    ): Flow<AttendeeJourneyChecklistResponse> = flow {
        emitActivityStatusUpdate(this@DefaultUpdateAttendeeJourneyActivityStatusUseCase, listId, count, attendeeJourneyActivityStatus)
    }
}

private fun Response<List<com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO>>.toChecklist(
    count: Int?,
    transformer: AttendeeJourneyTransformer,
    filter: FilterAttendeeJourneyActivities
): AttendeeJourneyChecklistResponse =
    when (this) {
        is Response.Success -> {
            val activities = transformer.transform(data)
            val filtered = filter.filterActivities(count, activities)
            AttendeeJourneyChecklistResponse.ActivityList(filtered, shouldShowViewAll = activities.size > filtered.size)
        }
        is Response.Error -> AttendeeJourneyChecklistResponse.Error(title, code, status, detail, error)
        Response.Idle, Response.NotFound -> AttendeeJourneyChecklistResponse.Empty
    }
