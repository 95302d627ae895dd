/*
 * A checklist result is one of three closed cases: failure details, nothing to show, or activities
 * plus a view-all flag.
 */
package com.pritelor.library.feature.discover.domain.model.attendeejourney

sealed class AttendeeJourneyChecklistResponse {
    /**
     * Every field has a default, so Error() gets empty strings, status 0 and no exception.
     */
    data class Error(
        val title: String? = "",
        val code: String? = "",
        val status: Int? = 0,
        val detail: String? = "",
        val error: Exception? = null
    ) : AttendeeJourneyChecklistResponse()

    object Empty : AttendeeJourneyChecklistResponse()

    data class ActivityList(
        val activityList: List<AttendeeJourneyActivity> = listOf(),
        val shouldShowViewAll: Boolean
    ) : AttendeeJourneyChecklistResponse()
}
