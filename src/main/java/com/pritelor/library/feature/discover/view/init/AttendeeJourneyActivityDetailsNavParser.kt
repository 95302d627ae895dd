package com.pritelor.library.feature.discover.view.init

import com.selbero.azimov.pojo.Nav

/**
 * What `/activity?id=<activity>&list_id=<checklist>&source=<where it was opened from>` names.
 */
data class AttendeeJourneyActivityDetailsArgs(
    val activityId: String,
    val listId: String,
    val source: String?,
)

/**
 * Reads the activity details screen's arguments from its Nav; null when the Nav names no activity.
 */
class AttendeeJourneyActivityDetailsNavParser {
    fun parse(nav: Nav?): AttendeeJourneyActivityDetailsArgs? {
        val uri = nav?.toUri() ?: return null
        val activityId = uri.getQueryParameter(ACTIVITY_ID)?.takeIf { it.isNotEmpty() } ?: return null
        return AttendeeJourneyActivityDetailsArgs(
            activityId = activityId,
            listId = uri.getQueryParameter(LIST_ID).orEmpty(),
            source = uri.getQueryParameter(SOURCE),
        )
    }

    companion object {
        const val ACTIVITY_ID = "id"
        const val LIST_ID = "list_id"
        const val SOURCE = "source"
    }
}
