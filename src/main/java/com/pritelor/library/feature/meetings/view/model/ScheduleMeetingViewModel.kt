package com.pritelor.library.feature.meetings.view.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import java.time.ZonedDateTime

/**
 * A meeting row of a schedule list.
 */
data class ScheduleMeetingViewModel(
    override val id: ObjectIdentifier,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val title: String,
    val venue: String?,
) : TemporalItemViewModel
