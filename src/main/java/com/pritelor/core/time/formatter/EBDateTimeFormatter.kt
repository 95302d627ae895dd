/*
 * Declares the session date and time formatting calls; any argument may be null, and each pair
 * result holds two display strings.
 */
package com.pritelor.core.time.formatter

import java.time.ZonedDateTime

/**
 * Formats session dates and times for display.
 */
interface EBDateTimeFormatter {
    /**
     * Returns a single string, unlike the other calls.
     */
    fun formatSessionDateTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?, timeDisplay: String?): String

    fun formatSessionTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String>

    fun formatSectionDay(day: ZonedDateTime?): Pair<String, String>

    fun formatSessionTimeAndDay(day: ZonedDateTime?, timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String>

    fun formatTime(timeStart: ZonedDateTime?, timeStop: ZonedDateTime?): Pair<String, String>
}
