/*
 * Turns event start and stop ZonedDateTimes into display strings and audible (spoken) strings,
 * using locale-derived patterns and string resources that are all read when the object is built,
 * so the Context must be usable at construction. The event zone id is parsed and compared with the
 * system zone once, in matchingOffset. When the zones differ and hideTimeZone is false, outputs
 * gain a zone label from getTimezone. formatSessionTimeAndDay builds on formatSessionTime, adding
 * a short day string to each half of its pair.
 */
package com.pritelor.core.time.formatter

import android.content.Context
import com.pritelor.config.CONFIG
import com.selbero.azimov.R
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Default Implementation of [EBDateTimeFormatter].
 *
 * @property context Application context that has a locale which determines the Date Format.
 * @property eventTimeZone String of the TimeZone id.
 * @property hideTimeZone Boolean to determine to show the timezone in the formatted output, currently this is used for Hybrid At Home feature.
 * @property systemTimeZoneId Provides access to the Java [ZoneId]. [ZoneId.systemDefault] is used by default.
 */
open class DefaultEBDateTimeFormatter(
    protected val context: Context,
    private val eventTimeZone: String,
    private val hideTimeZone: Boolean = if (CONFIG.enableHybridTimeZoneSetting()) {
        /**
         * Read only when the config flag is on; the cast throws ClassCastException if the stored
         * value is not a Boolean.
         */
        Sync.get("pref_hybrid_at_home", false) as Boolean
    } else {
        false
    },
    systemTimeZoneId: ZoneId = ZoneId.systemDefault()
) : EBDateTimeFormatter {

    // Used with String.format: the plain formats take start and stop, the timezone formats take a
    // third argument for the zone label.
    protected open val displayFormat: String = context.getString(R.string.time_display)
    protected open val displayFormatTimeZone: String = context.getString(R.string.time_display_timezone)
    protected open val audibleFormat: String = context.getString(R.string.time_display_audible)
    protected open val audibleFormatTimeZone: String = context.getString(R.string.time_display_timezone_audible)
    protected open val displayFormatSection: String = context.getString(R.string.details_section_time_display)
    protected open val audibleFormatSection: String = context.getString(R.string.details_section_time_audible)
    private val singleDisplayTimeZoneFormat: String =
        context.getString(R.string.single_time_display_timezone)

    // "zzz" yields a short zone name such as "PST", or an offset form such as "GMT+05:00" that
    // getTimezone shortens.
    protected open val timezoneFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    protected open val meridiemFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("a")
    protected open val timeFormat: DateTimeFormatter = run {
        // The platform pattern follows the device's 12/24-hour setting; the cast throws if the
        // platform returns another DateFormat type.
        val timePattern = (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern()
        DateTimeFormatter.ofPattern(timePattern)
    }
    protected open val dayFormat: DateTimeFormatter = run {
        // getBestDateTimePattern reorders the resource skeleton into the default locale's field
        // order.
        val dayPattern =
            android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(R.string.section_day_format_pattern))
        DateTimeFormatter.ofPattern(dayPattern)
    }

    protected open val dayFormatShortDisplay: DateTimeFormatter = run {
        val dayPattern =
            android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(R.string.details_section_time_format_pattern))
        DateTimeFormatter.ofPattern(dayPattern)
    }

    protected open val dayFormatShortDescription: DateTimeFormatter = run {
        val dayPattern =
            android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(R.string.details_section_time_format_pattern_audible))
        DateTimeFormatter.ofPattern(dayPattern)
    }

    // Start carries date and time, stop only time, so a range reads as one date followed by two
    // times.
    protected open val dateTimeStartFormat: DateTimeFormatter = DateTimeFormatter.ofPattern(DateUtil.eventListDateTimeFormat())
    protected open val dateTimeStopFormat: DateTimeFormatter = DateTimeFormatter.ofPattern(DateUtil.eventListTimeFormat())

    private val eventTimeZoneId: ZoneId = convertToZoneId(eventTimeZone)
    // Zones are compared after normalized(), so for example "UTC" and "Etc/UTC" both become Z and
    // count as matching, which suppresses the zone label.
    private val matchingOffset = eventTimeZoneId.normalized() == systemTimeZoneId.normalized()

    override fun formatSessionDateTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?, timeDisplay: String?): String {
        // A non-empty precomputed display string wins over both times.
        if (!timeDisplay.isNullOrEmpty()) return timeDisplay
        val startDate = timeStart?.let { dateTimeStartFormat.format(it) } ?: ""
        val stopTime = timeStop?.let { dateTimeStopFormat.format(it) } ?: ""
        // The zone label is taken from the start time only; a null start also drops the label.
        return if (timeStart != null && !matchingOffset && !hideTimeZone) {
            val tz = timeStart.getTimezone()
            String.format(displayFormatTimeZone, startDate, stopTime, tz)
        } else {
            String.format(displayFormat, startDate, stopTime)
        }
    }

    // Returns (display, audible). With no start, both are empty; with no stop, both are the bare
    // start time with no format string applied.
    override fun formatSessionTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String> {
        timeStart ?: return Pair("", "")
        val timeStartOnly = timeFormat.format(timeStart)
        timeStop ?: return Pair(timeStartOnly, timeStartOnly)
        val timeStartMeridiem = meridiemFormat.format(timeStart)
        val timeStopMeridiem = meridiemFormat.format(timeStop)
        // When both times share a meridiem, it is dropped from the start: "9:00 AM" and "10:00 AM"
        // give "9:00" and "10:00 AM".
        val startTime = if (timeStartMeridiem != timeStopMeridiem) {
            timeStartOnly
        } else {
            timeStartOnly.replace(timeStartMeridiem, "").trim()
        }
        val stopTime = timeFormat.format(timeStop)
        return if (!matchingOffset && !hideTimeZone) {
            val tz = timeStart.getTimezone()
            val displayTime = String.format(displayFormatTimeZone, startTime, stopTime, tz)
            val audibleTime = String.format(audibleFormatTimeZone, startTime, stopTime, tz)
            Pair(displayTime, audibleTime)
        } else {
            val displayTime = String.format(displayFormat, startTime, stopTime)
            val audibleTime = String.format(audibleFormat, startTime, stopTime)
            Pair(displayTime, audibleTime)
        }
    }

    // The same day title serves as both the display and the audible text.
    override fun formatSectionDay(day: ZonedDateTime?): Pair<String, String> {
        return day?.let {
            val title = dayFormat.format(it)
            Pair(title, title)
        } ?: Pair("", "")
    }

    override fun formatSessionTimeAndDay(day: ZonedDateTime?, timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String> {
        val (displayTime, audibleTime) = formatSessionTime(timeStart, timeStop)
        // Without a day, the time pair from formatSessionTime is returned unchanged.
        day ?: return Pair(displayTime, audibleTime)
        val displayTimeAndDay = String.format(
            displayFormatSection,
            displayTime,
            dayFormatShortDisplay.format(day)
        )
        val audibleTimeAndDay = String.format(
            audibleFormatSection,
            audibleTime,
            dayFormatShortDescription.format(day)
        )
        return Pair(displayTimeAndDay, audibleTimeAndDay)
    }

    // Both times use the time-only format; the zone label goes on the stop string only, and the
    // pair is (start, stop), not (display, audible).
    override fun formatTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String> {
        val startTime = timeStart?.let { dateTimeStopFormat.format(it) } ?: ""
        val stopTime = timeStop?.let { dateTimeStopFormat.format(it) } ?: ""
        return if (timeStop != null && !matchingOffset && !hideTimeZone) {
            val tz = timeStop.getTimezone()
            val displayTime = String.format(singleDisplayTimeZoneFormat, stopTime, tz)
            Pair(startTime, displayTime)
        } else {
            Pair(startTime, stopTime)
        }
    }

    // "GMT+05:00" splits into "GMT+05" and "00", so it becomes "GMT+5". "GMT+05:30" is kept whole,
    // and "PST" has no second part, so it is returned as is.
    private fun ZonedDateTime.getTimezone(): String {
        return with(this.format(timezoneFormat)) {
            val offsetParts = split(":")
            if (offsetParts.getOrNull(1) != "00") {
                this
            } else {
                // Only a zero directly after the offset sign is removed from the part before the
                // first colon.
                offsetParts[0].replace(Regex("(?<=[+-])0"), ""); // drop a leading 0 of the hour
            }
        }
    }

    private fun convertToZoneId(timezone: String): ZoneId {
        return try {
            ZoneId.of(timezone)
        } catch (exception: DateTimeException) {
            // Any id that ZoneId.of rejects falls back to UTC, so construction does not fail on a
            // bad id.
            Log.d(TAG, "Invalid timezone ID of $eventTimeZone, defaulting to UTC.")
            ZoneId.of("UTC")
        }
    }

    companion object {
        const val TAG = "DefaultDateTimeFormatter"
    }
}
