package com.pritelor.database.util

import android.database.Cursor

/**
 * Reads a cursor's columns by name: null when the column is missing or its value is NULL.
 */
object CursorUtil {
    fun Cursor.getStringOrNullFromColumnName(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (index < 0 || isNull(index)) null else getString(index)
    }

    fun Cursor.getIntOrNullFromColumnName(columnName: String): Int? {
        val index = getColumnIndex(columnName)
        return if (index < 0 || isNull(index)) null else getInt(index)
    }
}
