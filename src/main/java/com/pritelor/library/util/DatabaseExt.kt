/*
 * Walks a Cursor lazily; every element is the same cursor, advanced one row.
 */
package com.pritelor.library.util

import kotlin.sequences.Sequence

import android.database.Cursor

fun Cursor.generateSequence(): Sequence<Cursor> {
    return generateSequence {
        if (this.moveToNext()) this else null
    }
}
