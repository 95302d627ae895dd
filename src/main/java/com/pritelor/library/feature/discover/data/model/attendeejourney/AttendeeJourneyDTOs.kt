package com.pritelor.library.feature.discover.data.model.attendeejourney

import com.squareup.moshi.Json
import java.time.ZonedDateTime
import java.util.Locale

/** An activity's status as stored and sent. */
enum class ActivityStatusDTO {
    UNKNOWN,
    INCOMPLETE,
    COMPLETED,
    SKIPPED
}

/** An activity's button: its title and the link it opens. */
data class ActivityActionDTO(
    val title: String?,
    val link: String?
)

/** One activity of an attendee-journey checklist with the attendee's status for it. */
data class AttendeeJourneyActivityDTO(
    val id: String,
    val title: String,
    val subtitle: String?,
    val sortOrder: Int,
    val startTime: ZonedDateTime?,
    val stopTime: ZonedDateTime?,
    val description: String?,
    val pictureUrl: String?,
    val action: ActivityActionDTO?,
    val statusDTO: ActivityStatusDTO = ActivityStatusDTO.UNKNOWN
)

/** The attendee's status for one activity; [status] is the lower-case name of an [ActivityStatusDTO]. */
data class AttendeeJourneyActivityStatusDTO(
    val activityId: String,
    val status: String
)

/** The statuses the app and the service exchange, under the service's data version. */
data class AttendeeJourneyStatusDataDTO(
    val dataVersion: String? = null,
    val statuses: List<AttendeeJourneyActivityStatusDTO> = emptyList()
)

/** The service's JSON for [AttendeeJourneyStatusDataDTO]. */
data class AttendeeJourneyStatusDataApi(
    @Json(name = "data_version") val dataVersion: String? = null,
    @Json(name = "statuses") val statuses: List<AttendeeJourneyActivityStatusApi>
)

/** The service's JSON for one activity status. */
data class AttendeeJourneyActivityStatusApi(
    @Json(name = "activity_id") val activityId: String,
    @Json(name = "status") val status: String
)

/** A stored status text as its [ActivityStatusDTO]; none or an unknown text is [ActivityStatusDTO.UNKNOWN]. */
fun cursorStatusValueToDTO(value: String?): ActivityStatusDTO =
    ActivityStatusDTO.entries.firstOrNull { it.name == value?.uppercase(Locale.ROOT) } ?: ActivityStatusDTO.UNKNOWN
