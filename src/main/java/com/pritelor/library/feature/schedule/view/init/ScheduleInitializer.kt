package com.pritelor.library.feature.schedule.view.init

import android.net.Uri
import com.pritelor.library.feature.schedule.api.data.model.ScheduleFilter
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter

/**
 * How a schedule screen opens: the tab asked for (a PageType urlType) and an optional pre-filter.
 */
interface ScheduleInitializer {
    val pageType: String?
    val scheduleFilter: ScheduleFilter?
}

data class DefaultScheduleInitializer(
    override val pageType: String?,
    override val scheduleFilter: ScheduleFilter?,
) : ScheduleInitializer

/**
 * Reads the schedule screen's deep link.
 */
interface ScheduleNavParser {
    fun parseNavUri(uri: Uri): ScheduleInitializer
}

/**
 * Reads the sessions screen's deep link.
 */
interface SessionsNavParser {
    fun parseNavUri(uri: Uri): SessionsFilter
}
