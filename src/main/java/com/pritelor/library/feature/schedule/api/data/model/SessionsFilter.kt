package com.pritelor.library.feature.schedule.api.data.model

import java.time.ZonedDateTime

enum class SortOrder {
    TIME,
    ALPHA,
}

/**
 * Which sessions a sessions list shows: a time window, categories, at most [maxSessions] sessions,
 * the order, given session ids, and whether gaps between sessions are wanted.
 */
data class SessionsFilter(
    val timeStart: ZonedDateTime?,
    val timeStop: ZonedDateTime?,
    val categoryIds: List<String>?,
    val maxSessions: Int?,
    val sortOrder: SortOrder?,
    val sessionIds: List<String>? = null,
    val gap: Boolean = false,
)

/**
 * A schedule opened pre-filtered on a filter id and its categories.
 */
data class ScheduleFilter(
    val filterId: String?,
    val categoryIds: List<String>?,
)
