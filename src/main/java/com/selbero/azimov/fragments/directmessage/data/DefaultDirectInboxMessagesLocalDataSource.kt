/*
 * Supplies the direct inbox messages for an event as a Flow that recomputes whenever either of two
 * RxJava streams of SQLCipher databases emits: the user database or the attendee database. Each
 * stream becomes a Flow that starts with a placeholder state, so combine can run before both
 * databases arrive. shouldProcess turns each pair of states into one of three cases. Messages are
 * always read from the user database. The attendee database, when open and holding both permission
 * tables, is used to check each message id against the permissions list and to merge the matching
 * attendee row into permitted messages.
 */
package com.selbero.azimov.fragments.directmessage.data

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import com.pritelor.core.user.Profile
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.selbero.azimov.fragments.directmessage.data.mapper.DirectInboxMessageMapperFromCursor
import com.selbero.azimov.fragments.directmessage.data.model.DirectInboxMessage
import com.selbero.azimov.fragments.directmessage.data.table.AttendeeTable
import com.selbero.azimov.fragments.directmessage.data.table.DirectMessageTable
import com.selbero.azimov.fragments.directmessage.data.table.PermissionTable
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.reactive.asFlow
import net.zetetic.database.sqlcipher.SQLiteDatabase
import kotlin.sequences.map
import kotlin.sequences.toList

/**
 * Direct message data source class
 */
open class DefaultDirectInboxMessagesLocalDataSource(
    protected open val userDatabase: Observable<SQLiteDatabase>,
    protected open val attendeeDatabase: Observable<SQLiteDatabase>,
    protected open val directInboxMessageMapper: DirectInboxMessageMapperFromCursor,
    protected open val profile: Profile?,
    protected open val permissions: List<String>
) :
    DirectInboxMessagesLocalDataSource {

    /**
     * Until the user database has emitted an open database, the flow yields an empty list. With
     * only the user database open, it yields the plain messages. With both open, it yields
     * messages enriched from the attendee database. A new list is produced for each emission of
     * either source.
     */
    @SuppressLint("Recycle")
    override fun getDirectMessages(eventCode: String): Flow<List<DirectInboxMessage>> {
        // Emit null until database emits
        val userDatabaseFlow = userDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
            .map { UserDatabaseState(it, true) }
            .onStart { emit(UserDatabaseState(null, false)) }
        // LATEST backpressure keeps only the newest database if the collector is still busy with
        // the previous combination. The onStart placeholder has hasEmitted false, so shouldProcess
        // treats it as not ready.
        val attendeeDatabaseFlow = attendeeDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
            .map {
                AttendeeDatabaseState(it, true)
            }
            .onStart { emit(AttendeeDatabaseState(null, false)) }

        // combining both user db and attendee db flow
        return combine(userDatabaseFlow, attendeeDatabaseFlow) { userState, attendeeState ->
            val attendeePermissionState: MutableMap<DirectInboxMessage, Boolean> = mutableMapOf()
            val messages = when (shouldProcess(userState, attendeeState)) {
                DatabaseState.BOTH_DATABASES_READY -> {
                    // Database is ready
                    val userDb = userState.db
                    val attendeeDb = attendeeState.db
                    // shouldProcess reports both ready only when both databases are non-null and
                    // open, so the empty-list branch is not reached through it.
                    if (userDb != null && attendeeDb != null) {
                        try {
                            // Get if table exist in attendee database
                            val exist = mutableMapOf<String, Boolean>()
                            // Each name maps to true when sqlite_master holds a table of that
                            // name. count(*) always gives one row, so moveToFirst succeeds and the
                            // count decides.
                            arrayOf("permission", "attendee_permission_links").forEach { tableName ->
                                query(attendeeDb, buildPermissionTableExist(tableName)).use { cursor ->
                                    exist[tableName] = cursor.moveToFirst() && cursor.getInt(0) > 0
                                }
                            }

                            // The messages are read before the permission check so the plain list
                            // can be returned as is when either table is absent. An
                            // SQLiteException from this read lands in the catch below.
                            val dmList = getDirectMessages(userDb, eventCode)

                            // Check if permissions and attendee_permission_link tables exists
                            if (!exist.values.all { it }) {
                                // Leaves the combine lambda with the unenriched messages, skipping
                                // both per-message lookups.
                                return@combine dmList
                            }

                            // Runs one permission query per message, using the message id as
                            // apl.attendee. A message counts as permitted when no link rows exist,
                            // or when the first column of some row is in permissions. For example,
                            // rows read and write with permissions [write] give true, while rows
                            // [read] alone give false.
                            dmList.forEach { message ->
                                query(attendeeDb, buildAttendeeHasPermissionQuery(message.id)).use { cursor ->
                                    attendeePermissionState.put(
                                        message,
                                        cursor.count == 0 || cursor.generateSequence().map {
                                            // The sequence advances the cursor for each element, so
                                            // cursor.getString(0) inside any reads the current row;
                                            // any stops at the first permission found in
                                            // permissions.
                                            it
                                        }.any { permissions.contains(cursor.getString(0)) }
                                    )
                                }
                            }

                            val privateInboxMessage = mutableListOf<DirectInboxMessage>()
                            dmList.forEach {
                                var inboxMessage = it
                                // Only permitted messages are looked up in the attendee table. The
                                // first matching row, if any, is handed to the mapper to merge its
                                // data; otherwise the message is kept unchanged.
                                if (attendeePermissionState[it] == true) {
                                    query(
                                        attendeeDb,
                                        buildGetAttendeeInboxMessageOwner(it.id)
                                    ).use { ownerCursor ->
                                        if (ownerCursor.moveToNext()) {
                                            inboxMessage =
                                                directInboxMessageMapper.addAttendeeDataToInboxMessage(
                                                    ownerCursor,
                                                    it
                                                )
                                        }
                                    }
                                }
                                // Every message is added whether permitted or not, so the result
                                // keeps the size and order of dmList.
                                privateInboxMessage.add(inboxMessage)
                            }

                            privateInboxMessage
                        } catch (sql: SQLiteException) {
                            // Any SQLite failure in this branch, including one from the user
                            // database read, is rethrown as a new SQLiteException carrying the
                            // original message, which ends the flow with that error.
                            throw SQLiteException("Database error occur while accessing: ${sql.message}")
                        }
                    } else {
                        emptyList()
                    }
                }

                // The attendee database is unemitted, null or closed while the user database is
                // open, so messages come back without permission checks or attendee data.
                DatabaseState.ATTENDEE_NOT_AVAILABLE -> {
                    // Database is ready
                    val userDb = userState.db
                    if (userDb != null) {
                        getDirectMessages(userDb, eventCode)
                    } else {
                        emptyList()
                    }
                }

                else -> {
                    // Covers a user database that has not emitted yet or is closed, whatever the
                    // attendee database's state.
                    emptyList()
                }
            }
            messages
        }
    }

    /**
     * Get direct messages given user database
     *
     * @param userDb User database
     * @param eventCode Event code to filter messages by
     * @return List of [DirectInboxMessage]
     */
    @SuppressLint("Recycle")
    private fun getDirectMessages(userDb: SQLiteDatabase?, eventCode: String): List<DirectInboxMessage> =
        try {
            // A null database, a closed one (through require) and any failure while querying or
            // mapping all end in the catch below.
            val userDatabase =
                userDb ?: throw SQLiteException("Database is closed")
            userDatabase.let { db ->
                require(db.isOpen) { throw SQLiteException("Database is closed") }
                query(db, buildDirectInboxMessagesQuery(eventCode))
                    .use { cursor ->
                        cursor.generateSequence().map {
                            // Each cursor row becomes one message through the mapper, and the list
                            // keeps the query's timestamp-descending order.
                            directInboxMessageMapper.map(it)
                        }.toList()
                    }
            }
        } catch (exception: Exception) {
            // Whatever the cause, the error is logged and then reported as an SQLiteException with
            // the same fixed message.
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            throw SQLiteException("Database is closed")
        }

    /**
     * Enum to check for database states
     */
    private enum class DatabaseState {
        BOTH_DATABASES_READY,
        ATTENDEE_NOT_AVAILABLE,
        /**
         * Returned whenever the user database is not usable, even if the attendee database is
         * open.
         */
        DATABASES_NOT_READY
    }

    /**
     * Data class to hold database states for user database
     */
    private data class UserDatabaseState(val db: SQLiteDatabase?, val hasEmitted: Boolean)

    /**
     * Data class to hold database states for attendee database
     */
    private data class AttendeeDatabaseState(val db: SQLiteDatabase?, val hasEmitted: Boolean)

    /**
     * Check for database states if they are valid
     */
    private fun shouldProcess(
        userDbState: UserDatabaseState,
        attendeeDbState: AttendeeDatabaseState
    ): DatabaseState {
        /**
         * Validity needs both a real emission and an open database. For example, user (open db,
         * true) with attendee (null, false) gives ATTENDEE_NOT_AVAILABLE, while user (null, false)
         * gives DATABASES_NOT_READY whatever the attendee state.
         */
        val userDbValid = userDbState.hasEmitted && userDbState.db?.isOpen == true
        val attendeeDbValid = attendeeDbState.hasEmitted && attendeeDbState.db?.isOpen == true
        return when {
            userDbValid && attendeeDbValid -> DatabaseState.BOTH_DATABASES_READY
            userDbValid -> DatabaseState.ATTENDEE_NOT_AVAILABLE
            else -> DatabaseState.DATABASES_NOT_READY
        }
    }

    /**
     * Builds sql query to check if [tableName] exist in attendee database
     *
     * @param tableName
     * @return SqlQuery
     */
    private fun buildPermissionTableExist(tableName: String): SqlQuery {
        // This query always returns exactly one row from count(*); its value tells whether the
        // table exists.
        val query = SqlQuery.Builder()
            .setTables("sqlite_master")
            .setProjection(arrayOf("count(*)"))
            .build()
        query.sqlAppend(" WHERE type = 'table'")
        // tableName goes into the literal as is; it only receives the two fixed names checked in
        // getDirectMessages.
        query.sqlAppend(" AND tbl_name = '$tableName'")
        return query
    }

    /**
     * Builds sql query to check what permission attendee has
     *
     * @param id The inbox message id
     * @return SqlQuery
     */
    private fun buildAttendeeHasPermissionQuery(id: String): SqlQuery {
        val query = SqlQuery.Builder()
            .setTables("permission p")
            .setProjection(PermissionTable.projection)
            .build()
        // Links each permission row to attendee_permission_links through its serial, so the result
        // lists the permission columns linked to one attendee.
        query.sqlAppend(" JOIN attendee_permission_links apl")
        query.sqlAppend(" ON p.serial")
        query.sqlAppend(" = apl.permission")
        // Single quotes are doubled to keep the id inside the SQL literal, so a'b becomes 'a''b'.
        query.sqlAppend(" WHERE apl.attendee = '${id.replace("'", "''")}'")
        return query
    }

    /**
     * Builds sql query to get attendee owner of dm
     *
     * @param id The inbox message id
     * @return SqlQuery
     */
    private fun buildGetAttendeeInboxMessageOwner(id: String): SqlQuery {

        val query = SqlQuery.Builder()
            .setTables("attendee")
            .setProjection(AttendeeTable.PROJECTION)
            .build()
        // Matches the attendee whose serial equals the message id, with the same quote doubling as
        // the permission query.
        query.sqlAppend(" WHERE serial = '${id.replace("'", "''")}'")
        return query
    }

    /**
     * Builds sql query to get all direct messages
     *
     * @param eventCode Event code to filter messages by
     * @return SqlQuery
     */
    private fun buildDirectInboxMessagesQuery(eventCode: String): SqlQuery {
        // Doubling quotes keeps the event code inside the SQL literal. The escaped value is used
        // twice: in the subquery and in the outer WHERE.
        val escapedEventCode = eventCode.replace("'", "''")
        // This correlated subquery selects, for each grouped row, the message of the newest row
        // with the same other_attendee_serial and event code. A scalar subquery yields only its
        // first row, so ORDER BY timestamp DESC picks the latest message.
        val latestMessageQuery = StringBuilder(
            "SELECT message FROM DirectMessages last_message WHERE last_message.other_attendee_serial = inbox.other_attendee_serial"
        ).append(" AND pid = '$escapedEventCode'")
            .append(" ORDER BY timestamp DESC")

        // The subquery becomes one projected column placed between the head and tail columns, so
        // its position depends on the length of PROJECTION_QUERY_HEAD.
        val query = SqlQuery.Builder()
            .setTables("DirectMessages inbox")
            .setProjection(
                DirectMessageTable.PROJECTION_QUERY_HEAD +
                        arrayOf(
                            "($latestMessageQuery)"
                        ) +
                        DirectMessageTable.PROJECTION_QUERY_TAIL
            )
            .build()

        query.sqlAppend(" WHERE pid = '$escapedEventCode'")
        // Grouping gives one row per other_attendee_serial. The outer ORDER BY then sorts those
        // conversation rows by timestamp, newest first.
        query.sqlAppend(" GROUP BY other_attendee_serial")
        query.sqlAppend(" ORDER BY timestamp DESC")
        return query
    }
}
