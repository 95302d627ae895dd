package com.pritelor.library.feature.schedule.util

import android.database.Cursor
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Walks the cursor forward; each element is the cursor itself on the next row.
 */
fun Cursor.generateSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

@JvmName("generateSequenceOf")
fun generateSequence(cursor: Cursor): Sequence<Cursor> = cursor.generateSequence()

fun Cursor.getOptionalString(columnIndex: Int): String? =
    if (columnIndex < 0 || isNull(columnIndex)) null else getString(columnIndex)

fun Cursor.getOptionalInt(columnIndex: Int): Int? =
    if (columnIndex < 0 || isNull(columnIndex)) null else getInt(columnIndex)

/**
 * A non-zero integer, or the text "true", is true; null is false.
 */
fun Cursor.getBoolean(columnIndex: Int): Boolean {
    if (isNull(columnIndex)) return false
    return when (getType(columnIndex)) {
        Cursor.FIELD_TYPE_INTEGER -> getInt(columnIndex) != 0
        else -> getString(columnIndex).let { it == "1" || it.equals("true", ignoreCase = true) }
    }
}

private val DATABASE_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * Reads a UTC date stored either as "yyyy-MM-dd HH:mm:ss" or as an ISO-8601 date-time; null when
 * the column is null or can't be parsed.
 */
fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
    val value = getOptionalString(columnIndex) ?: return null
    return try {
        ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME)
    } catch (e: DateTimeParseException) {
        try {
            LocalDateTime.parse(value, DATABASE_DATE_FORMAT).atZone(ZoneOffset.UTC)
        } catch (e: DateTimeParseException) {
            null
        }
    }
}
