package com.pritelor.library.feature.discover.domain.model.attendeejourney

import java.time.ZonedDateTime

/**
 * One activity of the attendee journey checklist as the screens show it; isExpired is set when its
 * stop time had passed when it was read.
 */
data class AttendeeJourneyActivity(
    val id: String,
    val title: String,
    val subtitle: String?,
    val sortOrder: Int,
    val startTime: ZonedDateTime?,
    val stopTime: ZonedDateTime?,
    val description: String?,
    val pictureUrl: String,
    val actionTitle: String,
    val actionLink: String,
    val status: ActivityStatus,
    val isExpired: Boolean,
)
