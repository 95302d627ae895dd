package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * A session row of the schedule database; tags are its session and venue categories.
 */
data class Session(
    val id: String,
    val name: String,
    val startDate: ZonedDateTime,
    val finishDate: ZonedDateTime,
    val pictureURL: String?,
    val subtitle: String?,
    val picturePluginCode: String?,
    val venueId: String?,
    val tags: List<ObjectIdentifier>,
    val timeDisplay: String?,
)
