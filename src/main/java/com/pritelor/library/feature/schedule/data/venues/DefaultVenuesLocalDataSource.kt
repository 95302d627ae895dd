/*
 * Serves the venues that have active notes as a Flow, running the query again for each database
 * the injected Observable emits. The active note serials are read once, when getVenuesWithNotes is
 * called, not on each emission. With no active notes, one empty list is emitted and the database
 * is never touched. Otherwise each open database is queried for distinct venue serials, optionally
 * filtered by display type. Each serial is then turned into a Venue through the model's Venue
 * class.
 */
package com.pritelor.library.feature.schedule.data.venues

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.text.TextUtils

import com.pritelor.core.util.query
import com.pritelor.library.feature.schedule.api.data.VenuesLocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Venue
import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.model.table.VenueTable
import com.selbero.azimov.model.userData.NoteFavorites
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.reactive.asFlow

import net.zetetic.database.sqlcipher.SQLiteDatabase

open class DefaultVenuesLocalDataSource(private val scheduleDatabase: Observable<SQLiteDatabase>) : VenuesLocalDataSource {
    override fun getVenuesWithNotes(types: List<String>): Flow<List<Venue>> {
        // The !! throws if the lookup returns null; the string is placed unchanged inside the SQL
        // IN clause.
        val activeNotesWhere = NoteFavorites.getActiveNotesSerialCSV("venue")!!

        return if (activeNotesWhere.isEmpty()) {
            listOf(emptyList<Venue>()).asFlow()
        } else {
            // LATEST keeps only the newest database the collector has not yet taken, so a slow
            // collector skips stale ones.
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST)
                .map {
                    database ->
                    try {
                        if (database.isOpen) {
                            database.query(buildVenuesQuery(types, activeNotesWhere))
                                .use { cursor ->
                                    generateSequence(cursor).mapNotNull {
                                        venueFromCursor(it)
                                    }.toList()
                                }
                        } else {
                            throw SQLiteException("Database is closed")
                        }
                    } catch (e: Exception) {
                        Log.e("SQLiteDatabaseExtension", e.message, e)
                        throw SQLiteException("Database is closed")
                    }
                }.asFlow()
        }
    }

    /**
     * Example: types ["Hall", "Kid's"] and notes "3,7" give the builder's distinct-serial venue
     * query plus WHERE serial IN (3,7) AND the display-type column IN ('Hall','Kid''s'); an empty
     * types list adds no type filter.
     */
    private fun buildVenuesQuery(
        types: List<String>,
        activeNoteWhere: String
    ): SqlQuery {
        return SqlQuery.Builder()
            .setTables("venue")
            .setDistinct(true)
            .setProjection(arrayOf("serial"))
            .build().apply {
                sqlAppend(" WHERE serial IN ($activeNoteWhere) ")

                if (types.isNotEmpty()) {
                    // Escape single quotes so a type value cannot break out of the SQL literal
                    val typeString = TextUtils.join("','", types.map { it.replace("'", "''") })
                    sqlAppend(" AND ${VenueTable.VenueColumns.T_DETAILS_DISPLAY_TYPE} IN ('$typeString')")
                }
            }
    }

    protected open fun venueFromCursor(cursor: Cursor): Venue {
        // Column 0 is the serial, because the query's projection holds only that column.
        val serial = cursor.getLong(0)
        return com.selbero.azimov.model.Venue(serial)
            .run {
                // id is the Long serial cut down to Int; a null name, address or subtitle from the
                // model throws at its !!.
                Venue(
                    id = serial.toInt(),
                    serial = serial,
                    name = this.name()!!,
                    address = this.address()!!.takeIf {
                        it.length > 0
                    } ?: "",
                    subTitle = this.subtitle()!!.takeIf {
                        it.length > 0
                    } ?: "",
                    pictureUrl = this.picture_url()
                )
            }
    }
}
