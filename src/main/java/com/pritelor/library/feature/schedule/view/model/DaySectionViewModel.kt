/*
 * Schedule section for one day, whose id is that timestamp.
 */
package com.pritelor.library.feature.schedule.view.model

import java.time.ZonedDateTime

data class DaySectionViewModel(
    override val day: ZonedDateTime,
) : ScheduleSectionViewModel {
    /**
     * ZonedDateTime equality also compares zone, so equal instants in different zones differ.
     */
    override val id: Any = day
}
