/*
 * Placeholder schedule item that the today grouper inserts when neither today nor tomorrow has
 * sessions.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import java.time.ZonedDateTime

data class TodaySessionListEmpty(val title: String, override val day: ZonedDateTime) : ScheduleItem {
    /**
     * The id is built from the day, so placeholders for the same day get equal ids.
     */
    override val id: ObjectIdentifier = ObjectIdentifier(ObjectType("today_empty"), day.toString())
}
