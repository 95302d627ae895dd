/*
 * Cursor helpers that walk rows lazily and read text columns as UTC timestamps.
 */
package com.pritelor.proxy.util

import android.database.Cursor
import com.selbero.azimov.util.Log
import java.time.ZonedDateTime
import java.time.DateTimeException
import kotlin.sequences.Sequence

private const val TAG = "DatabaseExt"

/**
 * Each element is the same cursor advanced one row, so read values before taking the next element.
 */
fun Cursor.generateSequence(): Sequence<Cursor> =
	generateSequence { if (moveToNext()) this else null }

fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
	// A null column gives null; a malformed string is logged and also gives null.
	val dateString = getString(columnIndex) ?: return null

	return try {
		dateString.unsafeEbDateParse()
	} catch (e: DateTimeException) {
		Log.d(TAG, "Error parsing database DateTime string: $dateString")
		null
	} catch (e: IllegalArgumentException) {
		Log.d(TAG, "Error parsing database DateTime string: $dateString")
		null
	}
}
