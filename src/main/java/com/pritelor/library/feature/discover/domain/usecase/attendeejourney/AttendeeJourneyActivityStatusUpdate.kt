/*
 * Sends an UpdateActivity request, built from listId, count and the status converted by toDTO,
 * through the repository held by the passed use case. It then emits exactly one checklist response
 * to the collector. An Error result is copied field by field into an Error response. A Success
 * result is transformed, filtered, handed to activityStatusUseCase under listId, and then emitted
 * as an activity list with a completion flag.
 */
package com.pritelor.library.feature.discover.domain.usecase.attendeejourney

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyRequest
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.model.attendeejourney.toDTO

import java.time.ZonedDateTime

import kotlinx.coroutines.flow.FlowCollector

/**
 * Updates the activity status through the repository and emits the resulting checklist response.
 */
suspend fun FlowCollector<AttendeeJourneyChecklistResponse>.emitActivityStatusUpdate(
    updateAttendeeJourneyActivityStatusUseCase: DefaultUpdateAttendeeJourneyActivityStatusUseCase,
    listId: String,
    count: Int?,
    attendeeJourneyActivityStatus: AttendeeJourneyActivityStatus
) {
    // The same count is sent in the request and used again below to cap the filtered list.
    val activityStatusResponse =
        updateAttendeeJourneyActivityStatusUseCase.repository.updateAttendeeJourneyActivityStatus(
            AttendeeJourneyRequest.UpdateActivity(
                listId,
                count,
                attendeeJourneyActivityStatus.toDTO()
            )
        )

    // Response can have cases besides Error and Success; those fall to the else branch and emit no
    // activities.
    when (activityStatusResponse) {
        is Response.Error -> {
            emit(
                value = AttendeeJourneyChecklistResponse.Error(
                    activityStatusResponse.title,
                    activityStatusResponse.code,
                    activityStatusResponse.status,
                    activityStatusResponse.detail,
                    activityStatusResponse.error
                )
            )
            return
        }
        is Response.Success -> {
            // The completion check below uses this unfiltered list, so it also sees activities the
            // filter drops.
            val activities =
                updateAttendeeJourneyActivityStatusUseCase.transformer.transform(
                    activityStatusResponse.data
                )
            val filteredActivities = updateAttendeeJourneyActivityStatusUseCase.filter
                .filterActivities(
                    count = count,
                    activities = activities
                )

            // This is called before the emission, so it sees the same filtered, count-capped list
            // the collector receives.
            updateAttendeeJourneyActivityStatusUseCase.activityStatusUseCase
                .updateActivityStatus(listId, filteredActivities)

            // The flag is true if the filter or count dropped anything, or if any activity is not
            // INCOMPLETE or has a stopTime already past. For example, 5 activities with count 3
            // give 5 > 3, so the flag is true even when all of them are INCOMPLETE. A null
            // stopTime counts as not past.
            val isCompleted = activities.size > filteredActivities.size || activities.any { activity ->
                activity.status != ActivityStatus.INCOMPLETE ||
                        activity.stopTime?.isBefore(ZonedDateTime.now()) == true
            }

            emit(
                value = AttendeeJourneyChecklistResponse.ActivityList(
                    filteredActivities,
                    isCompleted
                )
            )
        }
        else -> {
            emit(
                value = AttendeeJourneyChecklistResponse.ActivityList(
                    shouldShowViewAll = false
                )
            )
        }
    }
}
