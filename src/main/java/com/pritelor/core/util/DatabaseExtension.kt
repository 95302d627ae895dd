package com.pritelor.core.util

import android.database.Cursor
import com.selbero.azimov.util.SqlQuery
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Runs [sqlQuery] with its arguments.
 */
fun SQLiteDatabase.query(sqlQuery: SqlQuery): Cursor = rawQuery(sqlQuery.sql, sqlQuery.sqlArgs)

/** The same, called as `query(database, sqlQuery)`. */
@JvmName("queryDatabase")
fun query(database: SQLiteDatabase, sqlQuery: SqlQuery): Cursor = database.query(sqlQuery)

/**
 * Runs [sqlQuery] and hands the cursor to [transform] (closing it afterwards); any failure,
 * including a closed database, gives the result of [onError] instead.
 */
fun <T> SQLiteDatabase.queryWithExceptionHandling(
    sqlQuery: SqlQuery,
    onError: (Exception) -> T,
    transform: (Cursor) -> T
): T = try {
    query(sqlQuery).use(transform)
} catch (e: Exception) {
    onError(e)
}

/**
 * Whether the database is open and can be read (a wrong key or a damaged file cannot).
 */
val SQLiteDatabase.isValid: Boolean
    get() = isOpen && try {
        rawQuery("SELECT count(*) FROM sqlite_master", null as Array<String>?).use { it.moveToFirst() }
    } catch (e: Exception) {
        false
    }

/**
 * The cursor at each of its remaining rows in turn.
 */
fun Cursor.generateSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

/**
 * Closes the cursor unless it is already closed.
 */
fun Cursor.safeClose() {
    if (!isClosed) close()
}
