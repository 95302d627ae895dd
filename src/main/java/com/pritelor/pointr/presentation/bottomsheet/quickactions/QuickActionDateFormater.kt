/*
 * Formats a session's time range as the base schedule formatter does, then adds the short day of
 * the start time to both the displayed and the audible text. It uses format patterns inherited
 * from ScheduleDateFormatter.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.content.Context
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import java.time.ZoneId
import java.time.ZonedDateTime

class QuickActionDateFormater(
    context: Context,
    defaultTimezone: String,
    systemTimeZoneId: ZoneId = ZoneId.systemDefault()
) : ScheduleDateFormatter(context, defaultTimezone, systemTimeZoneId) {

    override fun formatSessionTime(
        timeStart: ZonedDateTime?,
        timeStop: ZonedDateTime?
    ): Pair<String, String> {
        val (timeRangeString, timeRangeAudibleString) = super.formatSessionTime(timeStart, timeStop)

        // Without a start time there is no day to add, so the pair from the base formatter is
        // returned unchanged.
        if (timeStart == null) {
            return timeRangeString to timeRangeAudibleString
        }

        // Append the short day of the start time to both the displayed and the audible time range
        return String.format(
            displayFormatSection,
            timeRangeString,
            dayFormatShortDisplay.format(timeStart)
        ) to String.format(
            audibleFormatSection,
            timeRangeAudibleString,
            dayFormatShortDescription.format(timeStart)
        )
    }

}
