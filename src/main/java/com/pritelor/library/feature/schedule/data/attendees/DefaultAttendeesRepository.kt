/*
 * Reads the attendees the user has active notes on and exposes them as a Flow of AttendeeWithNotes
 * lists. The note serials come from NoteFavorites as comma-separated text, which is put into an IN
 * clause on the attendee table. Each matching serial is then turned into an AttendeeWithNotes
 * through the Attendee model. The repository forwards to the data source unchanged.
 */
package com.pritelor.library.feature.schedule.data.attendees

import android.database.sqlite.SQLiteException
import com.pritelor.core.util.query
import com.pritelor.library.feature.schedule.domain.AttendeeWithNotes
import com.pritelor.library.feature.schedule.domain.AttendeesRepository
import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.model.userData.NoteFavorites
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.reactive.asFlow
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Attendees the user has notes on, read from the attendee database.
 */
open class DefaultAttendeesLocalDataSource(
    private val attendeeDatabase: Observable<SQLiteDatabase>,
) {
    /**
     * The notes are read once, when this is called, not again on each database emission. With no
     * notes it returns a single empty list without touching the database.
     */
    open fun getAttendeesWithNotes(): Flow<List<AttendeeWithNotes>> {
        val notes = NoteFavorites.getActiveNotesSerialCSV("attendee")
        if (notes.isNullOrEmpty()) {
            return flowOf(emptyList())
        }
        // Each database the Observable emits runs the query again, and LATEST keeps only the
        // newest one while the collector is busy. A closed database or any other failure is logged
        // and gives an empty list, so the Flow does not end with an error.
        return attendeeDatabase.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                try {
                    if (!database.isOpen) throw SQLiteException("Database is closed")
                    query(database, buildAttendeesQuery(notes)).use { cursor ->
                        cursor.generateSequence().map {
                            val serial = it.getLong(0)
                            // Only the serial comes from the cursor; name, company and picture are
                            // read through the Attendee model. A null first or last name is
                            // dropped, so the joined name has no stray space.
                            val attendee = com.selbero.azimov.model.Attendee(serial)
                            AttendeeWithNotes(
                                serial = serial,
                                name = listOfNotNull(attendee.firstName(), attendee.lastName()).joinToString(" "),
                                company = attendee.company(),
                                pictureUrl = attendee.picture_url(),
                            )
                        }.toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    emptyList()
                }
            }
            .asFlow()
    }

    /**
     * Selects distinct serials. The notes text, for example "12,34", is appended as it is after
     * WHERE, inside IN.
     */
    private fun buildAttendeesQuery(notes: String): SqlQuery =
        SqlQuery.Builder()
            .setTables("attendee")
            .setDistinct(true)
            .setProjection(arrayOf("serial"))
            .build()
            .apply { sqlAppend(" WHERE serial IN ($notes) ") }
}

open class DefaultAttendeesRepository(
    protected val localDataSource: DefaultAttendeesLocalDataSource
) : AttendeesRepository {
    override fun getAttendeesWithNotes(): Flow<List<AttendeeWithNotes>> = localDataSource.getAttendeesWithNotes()
}
