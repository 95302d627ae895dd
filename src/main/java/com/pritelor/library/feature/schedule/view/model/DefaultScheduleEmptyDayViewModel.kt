/*
 * Holds an empty-day row's texts and day. Its id is derived only from day, so rows sharing a day
 * share an id.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

data class DefaultScheduleEmptyDayViewModel(
    override val title: String,
    override val subtitle: String,
    override val day: ZonedDateTime?
) : ScheduleEmptyDayViewModel {

    override val id: EmptyDayId = EmptyDayId(
        day = day
    )

    data class EmptyDayId(
        val day: ZonedDateTime?
    )
}
