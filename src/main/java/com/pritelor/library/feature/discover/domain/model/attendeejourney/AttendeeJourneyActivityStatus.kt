package com.pritelor.library.feature.discover.domain.model.attendeejourney

import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusDTO
import java.util.Locale

/**
 * A status the attendee gives one activity of the checklist.
 */
data class AttendeeJourneyActivityStatus(
    val activityId: String,
    val status: ActivityStatus
)

/** The status as stored and sent: the status's name in lower case. */
fun AttendeeJourneyActivityStatus.toDTO(): AttendeeJourneyActivityStatusDTO =
    AttendeeJourneyActivityStatusDTO(activityId, status.name.lowercase(Locale.ROOT))
