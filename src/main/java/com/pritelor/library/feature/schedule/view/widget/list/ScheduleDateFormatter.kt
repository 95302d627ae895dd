package com.pritelor.library.feature.schedule.view.widget.list

import android.content.Context
import android.text.format.DateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Formats schedule days and session times in the event's time zone. Every result is a pair of
 * the text to show and the text read by accessibility services.
 */
open class ScheduleDateFormatter @JvmOverloads constructor(
    protected val context: Context,
    timeZone: String,
    protected val systemTimeZoneId: ZoneId = ZoneId.systemDefault(),
) {
    protected val zoneId: ZoneId = ZoneId.of(timeZone)
    protected val locale: Locale = context.resources.configuration.locales[0] ?: Locale.getDefault()

    /** "%1$s, %2$s": a time range followed by a day. */
    protected open val displayFormatSection: String = "%1\$s, %2\$s"
    protected open val audibleFormatSection: String = "%1\$s, %2\$s"

    protected open val timeFormat: DateTimeFormatter =
        DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a", locale)
    protected open val dayFormatDisplay: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", locale)
    protected open val dayFormatDescription: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale)
    protected open val dayFormatShortDisplay: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, MMM d", locale)
    protected open val dayFormatShortDescription: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", locale)

    protected fun ZonedDateTime.inEventZone(): ZonedDateTime = withZoneSameInstant(zoneId)

    /** The section header of a day, e.g. "Monday, June 3". */
    open fun formatSectionDay(day: ZonedDateTime?): Pair<String, String> {
        if (day == null) return "" to ""
        val zoned = day.inEventZone()
        return dayFormatDisplay.format(zoned) to dayFormatDescription.format(zoned)
    }

    /** A session's time range, e.g. "9:00 AM - 10:30 AM"; one end alone when the other is missing. */
    open fun formatSessionTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String> {
        val start = timeStart?.inEventZone()?.let { timeFormat.format(it) }
        val stop = timeStop?.inEventZone()?.let { timeFormat.format(it) }
        return when {
            start != null && stop != null -> "$start - $stop" to "$start to $stop"
            start != null -> start to start
            stop != null -> stop to stop
            else -> "" to ""
        }
    }

    /** A session's time range followed by its short day, e.g. "9:00 AM - 10:30 AM, Mon, Jun 3". */
    open fun formatSessionTimeAndDay(
        day: ZonedDateTime?,
        timeStart: ZonedDateTime?,
        timeStop: ZonedDateTime?
    ): Pair<String, String> {
        val (time, audibleTime) = formatSessionTime(timeStart, timeStop)
        val zonedDay = day?.inEventZone() ?: return time to audibleTime
        return String.format(displayFormatSection, time, dayFormatShortDisplay.format(zonedDay)) to
            String.format(audibleFormatSection, audibleTime, dayFormatShortDescription.format(zonedDay))
    }
}
