/*
 * Immutable data class holding a schedule gap's identifier, name, day, start and stop times and
 * session count, with value-based equality.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleGapViewModel(
    override val id: ObjectIdentifier,
    override val name: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val sessionCount: Int,
) : ScheduleGapViewModel
