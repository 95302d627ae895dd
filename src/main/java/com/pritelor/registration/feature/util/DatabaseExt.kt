package com.pritelor.registration.feature.util

import android.database.Cursor
import androidx.core.database.getIntOrNull
import com.selbero.azimov.util.Log
import java.time.ZonedDateTime
import java.time.DateTimeException

private const val TAG: String = "DatabaseExt"

/**
 * Get the requested column index as a [ZonedDateTime].
 *
 * Returns null when the column is null or cannot be parsed.
 */
fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
    val string = getString(columnIndex)
    if (string == null) {
        return null
    }
    // Parsing is split out so a bad value in one row yields null and a debug log rather than an
    // exception escaping to the caller.
    try {
        return string.unsafeEbDateParse()
    } catch (e: DateTimeException) {
        Log.d(TAG, "Error parsing database DateTime string: $string")
        return null
    } catch (e: IllegalArgumentException) {
        Log.d(TAG, "Error parsing database DateTime string: $string")
        return null
    }
}

/**
 * Get the requested column index as a boolean value.
 */
fun Cursor.getBoolean(columnIndex: Int): Boolean = if (columnIndex > -1) {
    // A missing column index (-1), a SQL NULL, or any integer other than 1 all read as false.
    getIntOrNull(columnIndex) == 1
} else {
    false
}
