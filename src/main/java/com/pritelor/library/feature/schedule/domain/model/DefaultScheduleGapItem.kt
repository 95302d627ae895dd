/*
 * Read-only schedule gap entry spanning timeStart to timeStop on a given day.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * When omitted, name defaults to empty and sessionCount to zero; equality compares every field.
 */
data class DefaultScheduleGapItem(
    override val id: ObjectIdentifier,
    override val name: String = "",
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val sessionCount: Int = 0,
) : ScheduleGapItem
