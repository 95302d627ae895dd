/*
 * Reads a nullable Double, Long or String from the cursor's current row by column name. Each
 * helper resolves the name with getColumnIndex and returns null both when the column is absent and
 * when the stored value is SQL NULL, so callers cannot tell the two cases apart.
 */
package com.pritelor.pointr.data.extensions

import android.database.Cursor

internal fun Cursor.getDoubleFromName(columnName: String) : Double? {
    let {
        it.getColumnIndex(columnName).let { columnIndex ->
            return if(columnIndex >= 0) {
                if(it.isNull(columnIndex)) {
                    null
                } else {
                    it.getDouble(columnIndex)
                }
            } else {
                null
            }
        }
    }
}

internal fun Cursor.getLongFromName(columnName: String) : Long? {
    let {
        it.getColumnIndex(columnName).let { columnIndex ->
            return if(columnIndex >= 0) {
                if(it.isNull(columnIndex)) {
                    null
                } else {
                    it.getLong(columnIndex)
                }
            } else {
                null
            }
        }
    }
}

internal fun Cursor.getStringFromName(columnName: String) : String? {
    let {
        it.getColumnIndex(columnName).let { columnIndex ->
            return if(columnIndex >= 0) {
                if(it.isNull(columnIndex)) {
                    null
                } else {
                    it.getString(columnIndex)
                }
            } else {
                null
            }
        }
    }
}
