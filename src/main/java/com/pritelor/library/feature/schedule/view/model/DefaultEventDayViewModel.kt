/*
 * Data implementation of EventDayViewModel: a day and whether it has sessions.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

data class DefaultEventDayViewModel(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean,
) : EventDayViewModel
