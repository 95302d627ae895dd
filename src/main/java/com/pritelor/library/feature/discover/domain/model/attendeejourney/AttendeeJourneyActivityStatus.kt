package com.pritelor.library.feature.discover.domain.model.attendeejourney

/**
 * A status the attendee gives one activity of the checklist.
 */
data class AttendeeJourneyActivityStatus(
    val activityId: String,
    val status: ActivityStatus
)
