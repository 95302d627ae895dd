package com.pritelor.reminders.feature.util

import android.database.Cursor
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

private val SCHEDULE_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * Reads the column as a schedule date ("yyyy-MM-dd HH:mm:ss", UTC, as event.time_start is
 * stored); null when the column is null or holds no such date.
 */
fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
    val text = getString(columnIndex) ?: return null
    return try {
        LocalDateTime.parse(text, SCHEDULE_DATE_FORMAT).atZone(ZoneOffset.UTC)
    } catch (e: DateTimeParseException) {
        null
    }
}
