/*
 * Reads the active note serials once per call, then runs a query against each schedule database
 * that the observable emits and turns every returned row into an Index.
 * BackpressureStrategy.LATEST keeps only the newest pending database when the collector is slow.
 * buildIndexesQuery produces the SQL, and indexFromCursor maps each cursor row.
 */
package com.pritelor.library.feature.schedule.data.indexes

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.pritelor.core.util.query
import com.pritelor.library.feature.schedule.api.data.IndexesLocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Index
import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.model.userData.NoteFavorites
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.reactive.asFlow
import net.zetetic.database.sqlcipher.SQLiteDatabase
import com.selbero.azimov.model.Index as OtherIndex

open class DefaultIndexesLocalDataSource internal constructor(
    private val scheduleDatabase: Observable<SQLiteDatabase>,
) : IndexesLocalDataSource {

    override fun getIndexesWithNotes(
        types: List<String>,
    ): Flow<List<Index>> {
        // The notes string is read only here, so later database emissions reuse the same serial
        // set.
        val notes = NoteFavorites.getActiveNotesSerialCSV("event_type")
        if (notes.isEmpty()) {
            // Emits a single empty list and completes, so later database emissions are never
            // observed.
            return listOf(emptyList<Index>()).asFlow()
        }

        return scheduleDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .map {
                try {
                    if (!it.isOpen) {
                        throw SQLiteException("Database is closed")
                    }

                    query(
                        database = it,
                        sqlQuery = buildIndexesQuery(types, notes),
                    ).use { cursor ->
                        cursor
                            .generateSequence()
                            .mapNotNull { c -> indexFromCursor(c) }
                            .toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    // Every failure, including query errors, is logged and rethrown with this one
                    // message, which ends the flow.
                    throw SQLiteException("Database is closed")
                }
            }
            .asFlow()
    }

    private fun buildIndexesQuery(
        types: List<String>,
        notes: String,
    ): SqlQuery {
        val query = SqlQuery.Builder()
            .setTables("event_type")
            .setDistinct(true)
            .setProjection(
                arrayOf(
                    "serial",
                )
            )
            .build()
        // notes goes in verbatim, so it must already be a comma-separated list of valid literals;
        // only types are escaped.
        query.sqlAppend(" WHERE serial IN ($notes) ")
        if (types.isNotEmpty()) {
            // For example, types ["a","b'c"] appends " AND event_type.details_display_type IN
            // ('a','b''c')".
            query.sqlAppend(
                " AND event_type.details_display_type IN ('${
                    TextUtils.join(
                        "','",
                        types.map { it.replace("'", "''") }
                    )
                }')"
            )
        }
        return query
    }

    protected fun indexFromCursor(cursor: Cursor): Index? {
        // Column 0 is serial, the only projected column.
        val serial = cursor.getLong(0)
        val index = OtherIndex(serial)
        // uniqueID narrows serial to Int, so serials outside Int range wrap; a missing name or
        // subtitle becomes "". This never returns null.
        return Index(
            uniqueID = serial.toInt(),
            serial = serial,
            name = index.name() ?: "",
            subtitle = index.subtitle() ?: "",
            iconUrl = index.picture_url(),
        )
    }
}
