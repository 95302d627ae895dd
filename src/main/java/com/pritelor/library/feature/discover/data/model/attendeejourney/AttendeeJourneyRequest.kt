/*
 * Sealed request shapes, so a when over AttendeeJourneyRequest can handle its three subclasses
 * exhaustively.
 */
package com.pritelor.library.feature.discover.data.model.attendeejourney

sealed class AttendeeJourneyRequest {

    data class FindActivity(val id: String) : AttendeeJourneyRequest()

    data class FindActivities(
        val count: Int? = null,
        val listId: String,
    ) : AttendeeJourneyRequest()

    /**
     * Here listId may be null, and statuses has no default.
     */
    data class UpdateActivity(
        val listId: String?,
        val count: Int? = null,
        val statuses: AttendeeJourneyActivityStatusDTO,
    ) : AttendeeJourneyRequest()

}
