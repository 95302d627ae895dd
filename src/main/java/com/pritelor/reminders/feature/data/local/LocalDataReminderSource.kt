/*
 * Works out the reminder state of sessions by joining an SQLCipher schedule database (its event
 * table) with a reminders DAO, and writes reminder changes through that DAO. The get flow emits in
 * three stages. First, sessions that start soon or have already started are emitted as
 * ReminderDisabled. Next come the statuses stored for the remaining requested ids. Last, each
 * requested identifier still unclaimed is emitted as ReminderOff. Each query takes the database
 * from the first value of an Observable, runs inside a transaction, and treats an SQLiteException
 * as an empty result after logging it. getSessions turns event rows into Session objects.
 */
package com.pritelor.reminders.feature.data.local

import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteException

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.data.model.Session
import com.pritelor.reminders.feature.exception.ReminderException
import com.pritelor.reminders.feature.util.getDate
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.Observable

import java.time.Instant
import java.time.ZonedDateTime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.singleOrNull
import kotlinx.coroutines.rx2.awaitFirst

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * isSessionPast compares against currentTimeProvider rather than reading the system clock
 * directly.
 */
public class LocalDataReminderSource(
    internal val remindersDao: RemindersDao,
    internal val scheduleDatabase: Observable<SQLiteDatabase>,
    private val config: ReminderActionConfig,
    private val currentTimeProvider: () -> Instant,
) : LocalReminderSource {

    override suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder? {
        // Collects the whole flow for this single identifier; singleOrNull gives null when nothing
        // matches or when more than one emission matches.
        return getReminders(listOf(objectIdentifier)).filter { it.objectIdentifier == objectIdentifier }.singleOrNull()
    }

    override fun getReminders(objectIdentifiers: List<ObjectIdentifier>?): Flow<Reminder> {
        return get(objectIdentifiers)
    }

    private fun get(objectIdentifiers: List<ObjectIdentifier>?): Flow<Reminder> {
        return flow {
            // When objectIdentifiers is null this set starts empty, so the final ReminderOff stage
            // emits nothing. Only past-session rows from the whole event table come out.
            val emptyObjectIds =
                objectIdentifiers?.toMutableSet() ?: mutableSetOf() // Assume all the sessions are empty until proven otherwise

            val sessionObjectType = ObjectType("session")
            val privateSessionObjectType = ObjectType("private_session")
            val lockedSessionObjectType = ObjectType("locked_session")
            val sessionObjectTypes = setOf(sessionObjectType, privateSessionObjectType, lockedSessionObjectType)

            // Only session identifiers with numeric ids are looked up in the event table
            val invalidSessionsString = objectIdentifiers?.filter {
                // Only ids that parse as a Long are written unquoted into the IN clause. For
                // example, session/"42" is included and session/"abc" is skipped.
                it.objectType in sessionObjectTypes && it.id.toLongOrNull() != null
            }?.joinToString { it.id }

            try {
                val builder = SqlQuery.Builder()
                builder.setTables("event")
                builder.setProjection(
                    arrayOf(
                        "event.serial",
                        "event.name",
                        "event.time_start"
                    )
                )
                // Null only when objectIdentifiers is null, in which case every event row is
                // scanned.
                if (invalidSessionsString != null) {
                    builder.appendWhere("event.serial in ($invalidSessionsString)")
                }
                val query = builder.build()

                // Suspends until the Observable emits a database.
                val database = scheduleDatabase.awaitFirst()
                database.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = database.query(query)
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e("$database", "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                }

                // use closes the cursor after iteration, including when a downstream emit throws.
                cursor?.use { safeCursor ->
                    while (safeCursor.moveToNext()) {
                        // Column 2 is event.time_start in the projection above.
                        val sessionTimeStart = safeCursor.getDate(2)
                        if (isSessionPast(sessionTimeStart)) {
                            val sessionId = safeCursor.getString(0)

                            // Reminder is disabled for past sessions for all the types
                            sessionObjectTypes.map { objectType ->
                                ObjectIdentifier(objectType, sessionId).also {
                                    // For id 42, this emits session/42, private_session/42 and
                                    // locked_session/42 even if only one was requested. Removing
                                    // each keeps them out of the DAO lookup and the ReminderOff
                                    // stage.
                                    emptyObjectIds.remove(it)
                                }
                            }.forEach {
                                emit(Reminder(it, ReminderStatus.ReminderDisabled))
                            }
                        }
                    }
                }

                if (objectIdentifiers != null) {
                    // Built from every requested identifier, including ones already resolved as
                    // disabled.
                    val objectTypes =
                        objectIdentifiers.map { it.objectType.type }
                            .distinct() // Only need to check distinct types eg session, private_session etc
                    // Only still-unresolved ids are sent to the DAO, separately from the types.
                    // For example, 2000 ids become three queries of 900, 900 and 200.
                    val objectIds = emptyObjectIds.map { it.id }

                    // Stored reminders are fetched in chunks of 900 ids
                    objectIds.chunked(900).flatMap { chunkedObjectIds ->
                        remindersDao.getReminders(objectTypes, chunkedObjectIds)
                    }.forEach {
                        val reminderId = it.id
                        val remindersObjectType = it.type
                        val reminderStatus = it.status
                        val objectIdentifier =
                            ObjectIdentifier(
                                objectType = ObjectType(remindersObjectType),
                                id = reminderId,
                            )
                        // A stored status string that names no ReminderStatus constant falls back
                        // to ReminderDisabled.
                        val status = try {
                            ReminderStatus.valueOf(reminderStatus)
                        } catch (th: IllegalArgumentException) {
                            ReminderStatus.ReminderDisabled
                        }
                        // Removing the identifier here prevents a second emission as ReminderOff.
                        emptyObjectIds.remove(objectIdentifier)
                        emit(Reminder(objectIdentifier, status))
                    }
                }
            } catch (ex: SQLException) {
                // Any SQLException reaching here, such as one thrown by the DAO, ends the flow as
                // a ReminderException, and the ReminderOff stage is skipped.
                throw ReminderException(cause = ex)
            }

            // Anything in emptyObjectIds should be treated as ReminderOff...
            emptyObjectIds.forEach {
                // Requested identifiers with neither a past session nor a stored row default to
                // ReminderOff.
                emit(Reminder(it, ReminderStatus.ReminderOff))
            }
        }
    }

    internal fun isSessionPast(timeStart: ZonedDateTime?): Boolean {
        // Null start is never past. With a timeframe of 15 and a start of 10:00, the reminder
        // window is already closed at 9:46 (later than 9:45) but still open at 9:44.
        return timeStart != null &&
            currentTimeProvider() > timeStart.minusMinutes(config.reminderDefaultTimeframe()).toInstant()
    }

    override suspend fun setReminder(reminder: Reminder): Reminder {
        // A reminder without a status is returned unchanged and nothing is written.
        val status = reminder.status ?: return reminder
        val reminderEntity = ReminderEntity(
            id = reminder.objectIdentifier.id,
            type = reminder.objectIdentifier.objectType.type,
            status = status.name,
        )

        val insert = remindersDao.setReminder(reminderEntity)
        // A null or negative result from the DAO is treated as a failed write; otherwise the input
        // reminder is echoed back.
        if (insert == null || insert < 0) {
            throw ReminderException()
        } else {
            return reminder
        }
    }

    override suspend fun clearReminder(reminderId: Int): Int {
        // The DAO keys reminders by string id, so the Int is converted first.
        return remindersDao.clearReminder(reminderId.toString())
    }

    override suspend fun getSessions(reminderIds: List<String>): List<Session> {
        // Each id is single-quoted with embedded quotes doubled, e.g. O'Neil becomes 'O''Neil'.
        // The cursor reads below take columns 0, 1 and 2 of the projection as serial, name and
        // start time.
        val sqlQuery = SqlQuery.Builder()
            .setTables("event")
            .setProjection(EventTable.AllEvents.PROJECTION)
            .appendWhere("event.serial in (")
            .appendWhere(reminderIds.joinToString { "'${it.replace("'", "''")}'" })
            .appendWhere(")")
            .build()

        val results = mutableListOf<Session>()
        val database = scheduleDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.query(sqlQuery)
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            // As in get, a failed query is only logged and the method returns an empty list.
            Log.e("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }

        cursor?.use { safeCursor ->
            while (safeCursor.moveToNext()) {
                val sessionId = safeCursor.getString(0)
                val sessionName = safeCursor.getString(1)
                val sessionDate: ZonedDateTime? = safeCursor.getDate(2)
                // Rows with no name or unparseable start time are dropped rather than failing the
                // call.
                if (sessionName != null && sessionDate != null) {
                    results.add(
                        Session(
                            id = sessionId,
                            name = sessionName,
                            timeStart = sessionDate,
                        ),
                    )
                }
            }
        }
        return results
    }

    override suspend fun getScheduledReminderIds(): List<String> {
        // Matches the status names setReminder stores via status.name, so only reminders saved as
        // ReminderOn are returned.
        return remindersDao.getReminderIdsByStatus("ReminderOn")
    }
}
