/*
 * Reads and writes registration state for object identifiers, combining a user database that holds
 * the registration table with a schedule database that holds events and type tables. The
 * flow-based get joins the latest open handles of both databases. It emits CannotRegister for
 * events that need no registration, then stored rows, then NotRegistered for any requested
 * identifier still unanswered. The write methods and the other suspend methods await the first
 * emitted handle, and the writes run inside a transaction with replace-on-conflict. The
 * special-session lookups map linked type names to canonical session object types, and they query
 * only after confirming that all three type tables exist.
 */
package com.pritelor.registration.feature.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query as queryCursor
import com.pritelor.registration.api.LocalRegistrationException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.model.Session
import com.pritelor.registration.feature.util.getBoolean
import com.pritelor.registration.feature.util.getDate
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.singleOrNull
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * A local data source that will read data from the user and schedule databases.
 */
internal class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
) : LocalRegistrationSource {

    /**
     * The special-session lookups run only when the distinct count of matching names in
     * sqlite_master equals this list's size, which is three.
     */
    private val typeTableNames = listOf("type", "type_definition", "type_event_links")

    /**
     * Collects only the first inner flow (the first pairing of both database handles) and stops at
     * the first matching identifier. It returns null when nothing matches or when either database
     * is closed, because the inner flow is then empty.
     */
    override suspend fun get(objectIdentifier: ObjectIdentifier): Registration? {
        return get(setOf(objectIdentifier)).first().firstOrNull { it.objectIdentifier == objectIdentifier }
    }

    /**
     * Finds all [Registration] [objectIdentifiers] in the [RegistrationTable].
     *
     * For each non-null [ObjectIdentifier], if there is available information store in the
     * registration table, it will be returned. If not it will be returned as [RegistrationStatus.NotRegistered].
     *
     * @param objectIdentifiers - object identifiers whose registration status should be retrieved.
     * @returns a flow of all requested [Registration]s.
     */
    @Throws(LocalRegistrationException::class)
    override fun get(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>> {
        // combine produces a new inner flow whenever either database observable emits, and only
        // after both have emitted at least once. flowOf emits once, so the requested set stays
        // fixed. LATEST keeps only the newest handle if the collector falls behind.
        return combine(
            userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            flowOf(objectIdentifiers),
        ) { database, scheduleDatabase, requested ->
            flow<Registration> {
                // A closed handle yields an empty inner flow instead of an error.
                if (!database.isOpen || !scheduleDatabase.isOpen) {
                    return@flow
                }
                // Holds the requested identifiers not yet answered; each emitted registration
                // removes its own. With a null request this set starts empty, so no NotRegistered
                // entries are produced.
                val unregisteredObjects: MutableSet<ObjectIdentifier> =
                    requested?.toMutableSet() ?: mutableSetOf()
                val sessionType = ObjectType("session")
                val privateSessionType = ObjectType("private_session")
                val lockedSessionType = ObjectType("locked_session")

                val sessionTypes = setOf(sessionType, privateSessionType, lockedSessionType)
                // Keeps only numeric ids of the three session types, because they are inlined
                // unquoted into `serial in (...)`. For example, session:42, private_session:42 and
                // note:7 give "42, 42". A null request leaves eventIds null, so events are not
                // filtered by serial.
                val eventIds = objectIdentifiers?.filter { it.objectType in sessionTypes && it.id.toLongOrNull() != null }?.joinToString { it.id }

                try {
                    val scheduleQuery = SqlQuery.Builder().apply {
                        setTables("event")
                        setProjection(arrayOf("serial"))
                        // The explicit IS NULL branch is needed because `registration_requirement
                        // != 1` is not true for a NULL column in SQL.
                        appendWhere("(")
                        appendWhere("registration_requirement != 1")
                        appendWhere(" OR ")
                        appendWhere("registration_requirement IS NULL")
                        appendWhere(")")
                        if (eventIds != null) {
                            appendWhere(" AND ")
                            appendWhere("serial in ($eventIds)")
                        }
                    }.build()

                    // Each matching event produces three CannotRegister entries, one per session
                    // type, whether or not that type was requested. The loop stops early if the
                    // database closes mid-read.
                    scheduleDatabase.queryCursor(scheduleQuery).use { cursor ->
                        while (scheduleDatabase.isOpen && cursor.moveToNext()) {
                            val eventId = cursor.getString(0)
                            for (objectType in sessionTypes) {
                                // A null serial makes this throw.
                                val objectIdentifier = ObjectIdentifier(objectType, eventId!!)
                                unregisteredObjects.remove(objectIdentifier)
                                emit(
                                    Registration(
                                        objectIdentifier,
                                        RegistrationStatus.CannotRegister,
                                    ),
                                )
                            }
                        }
                    }
                } catch (e: SQLException) {
                    // Only SQLException is wrapped; it surfaces to whoever collects the inner
                    // flow.
                    throw LocalRegistrationException(cause = e)
                }

                val query = SqlQuery.Builder().apply {
                    setTables(RegistrationTable.tableName)
                    setProjection(RegistrationTable.PROJECTION)
                    if (objectIdentifiers != null) {
                        // Single quotes are doubled before inlining the values as SQL literals, so
                        // O'Neil becomes 'O''Neil'. Types come from every requested identifier,
                        // while ids come only from those still unanswered after the event pass.
                        // Without a request no WHERE clause is added, and every row is read.
                        val requestedTypes = objectIdentifiers.map { it.objectType.type }.joinToString { "'${it.replace("'", "''")}'" }
                        val totalRequested = unregisteredObjects.joinToString { "'${it.id.replace("'", "''")}'" }

                        appendWhere("type in ($requestedTypes)")
                        appendWhere(" AND ")
                        appendWhere("id in ($totalRequested)")
                    }
                }.build()

                // Each stored row removes its identifier as it passes. emitAll must finish before
                // the NotRegistered loop reads the remaining set.
                emitAll(
                    query(database, query)
                        .map { unregisteredObjects.remove(it.objectIdentifier); it },
                )

                // Anything else that is not in the database is not registered.
                val notRegistered = unregisteredObjects.toList()
                // NotRegistered entries always come last, after the CannotRegister and stored
                // entries.
                for (objectIdentifier in notRegistered) {
                    emit(Registration(objectIdentifier, RegistrationStatus.NotRegistered))
                }
            }
        }
    }

    /**
     * Writes a single [Registration] [registration] into the [RegistrationTable].
     *
     * @param registration - the object registration that should be updated.
     * @returns the [Registration] object if successful, otherwise throws an [LocalRegistrationException].
     */
    @Throws(LocalRegistrationException::class)
    override suspend fun set(registration: Registration): Registration {
        // A registration without a status is returned as is, and the database is not touched.
        val status = registration.status ?: return registration
        val contentValues = ContentValues().apply {
            put("id", registration.objectIdentifier.id)
            put("type", registration.objectIdentifier.objectType.type)
            put("status", status.name)
        }

        // Stays null when an SQLiteException is caught; the check below turns null into
        // LocalRegistrationException.
        var rowId: Long?

        val userDatabase = userDatabase.awaitFirst()

        userDatabase.beginTransaction()
        try {
            // CONFLICT_REPLACE overwrites a row that clashes on a unique constraint. The insert
            // returns -1 on failure.
            rowId = userDatabase.insertWithOnConflict(
                RegistrationTable.tableName,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE,
            )

            // endTransaction commits only if this line was reached. Otherwise it rolls back.
            userDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            rowId = null
            Log.e(userDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            userDatabase.endTransaction()
        }

        // Covers both a caught exception (null) and a failed insert (-1).
        if (rowId == null || rowId < 0) {
            throw LocalRegistrationException()
        }

        return registration
    }

    /**
     * Writes a list of [Registration] [registrations] into the [RegistrationTable].
     *
     * @param registrations - The object registrations to define in the database.
     * @param dropExisting - If true will delete all existing records prior to insertion.
     * @returns the list of [Registration] objects if successful, otherwise throws an [LocalRegistrationException].
     */
    @Throws(LocalRegistrationException::class)
    override suspend fun set(registrations: List<Registration>, dropExisting: Boolean): List<Registration> {
        // Set to null after a caught SQLiteException; the last line turns null into
        // LocalRegistrationException.
        var results: List<Registration>?

        val userDatabase = userDatabase.awaitFirst()

        userDatabase.beginTransaction()
        try {
            // The delete shares the transaction with the inserts. setTransactionSuccessful is
            // reached only after every insert, so any exception from the loop also rolls back the
            // delete.
            if (dropExisting) {
                userDatabase.delete(RegistrationTable.tableName, null, arrayOf())
            }

            // Registrations with a null status are not written, but they still appear in the
            // returned list, in input order.
            results = registrations.map { registration ->
                val status = registration.status
                if (status != null) {
                    val contentValues = ContentValues().apply {
                        put("id", registration.objectIdentifier.id)
                        put("type", registration.objectIdentifier.objectType.type)
                        put("status", status.name)
                    }

                    val rowId = userDatabase.insertWithOnConflict(
                        RegistrationTable.tableName,
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE,
                    )

                    // Throwing here skips setTransactionSuccessful, so endTransaction rolls back
                    // every earlier insert and the delete.
                    if (rowId < 0) {
                        throw LocalRegistrationException()
                    }
                }
                registration
            }

            userDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            results = null
            Log.e(userDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            userDatabase.endTransaction()
        }

        return results ?: throw LocalRegistrationException()
    }

    /**
     * Performs the query [sqlQuery] on the [database] provided and map it to a flow of
     * [Registration] objects.
     */
    @Throws(LocalRegistrationException::class)
    private fun query(database: SQLiteDatabase, sqlQuery: SqlQuery): Flow<Registration> {
        // Rows are read only when the returned flow is collected. Reading stops early if the
        // database closes.
        return flow {
            try {
                database.queryCursor(sqlQuery).use { cursor ->
                    while (database.isOpen && cursor.moveToNext()) {
                        val id = cursor.getString(0)
                        val typeName = cursor.getString(1)
                        val statusName = cursor.getString(2)

                        // Columns are read by position, so RegistrationTable.PROJECTION has to
                        // list id, type and status in that order. A null id or type throws.
                        val objectType = ObjectType(typeName!!)
                        val objectIdentifier = ObjectIdentifier(objectType, id!!)
                        // An unrecognised status name is read as CannotRegister instead of failing
                        // the whole query. A null status still throws.
                        val status = try {
                            RegistrationStatus.valueOf(statusName!!)
                        } catch (e: IllegalArgumentException) {
                            RegistrationStatus.CannotRegister
                        }

                        emit(Registration(objectIdentifier, status))
                    }
                }
            } catch (e: SQLException) {
                throw LocalRegistrationException(cause = e)
            }
        }
    }

    /**
     * Returns the ids of rows whose status is Registered or Mandatory, whatever their object type.
     */
    @Throws(LocalRegistrationException::class)
    override suspend fun getRegisteredIds(): List<String> {
        val sqlQuery = SqlQuery.Builder().apply {
            setTables(RegistrationTable.tableName)
            setProjection(arrayOf("id"))
            appendWhere("status in (")
            appendWhere("'${RegistrationStatus.Registered}',")
            appendWhere("'${RegistrationStatus.Mandatory}'")
            appendWhere(")")
        }.build()

        var cursor: Cursor? = null
        val eventIds = mutableListOf<String>()
        val userDatabase = userDatabase.awaitFirst()

        // The transaction ends before rows are iterated. A caught SQLiteException leaves the
        // cursor null, so an empty list is returned instead of an error.
        userDatabase.beginTransaction()
        try {
            cursor = userDatabase.queryCursor(sqlQuery)
            userDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            cursor = null
            Log.e(userDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            userDatabase.endTransaction()
        }

        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                // A null id throws.
                eventIds.add(cursor.getString(0)!!)
            }
        }

        return eventIds
    }

    @Throws(LocalRegistrationException::class)
    override suspend fun getSessions(registrationId: String, registeredIds: List<String>): Map<String, Session> {
        // An empty registeredIds returns at once, so registrationId is not looked up on its own.
        if (registeredIds.isEmpty()) {
            return emptyMap()
        }

        // registrationId is queried along with the registered ids, so its session can also appear
        // in the map.
        val ids = listOf(registrationId) + registeredIds

        val sqlQuery = SqlQuery.Builder().apply {
            setTables("event e")
            setProjection(
                arrayOf(
                    "e.serial",
                    "e.name",
                    "e.time_start",
                    "e.time_stop",
                    "data_extensions.value",
                ),
            )
        }.build()

        // The join and WHERE clause are appended after build. Because the key test sits in the ON
        // clause of a LEFT JOIN, events with no double_bookable extension still appear.
        sqlQuery.apply {
            sqlAppend(" LEFT JOIN data_extensions")
            sqlAppend(" ON e.serial =")
            sqlAppend(" data_extensions.serial_ref")
            sqlAppend(" AND data_extensions.key =")
            sqlAppend(" 'double_bookable'")
            sqlAppend(" WHERE e.serial in (")
            sqlAppend(ids.joinToString { "'${it.replace("'", "''")}'" })
            sqlAppend(")")
        }

        val sessionMap = mutableMapOf<String, Session>()
        val scheduleDatabase = scheduleDatabase.awaitFirst()

        scheduleDatabase.queryCursor(sqlQuery).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val name = cursor.getString(1)
                val startTime = cursor.getDate(2)
                val endTime = cursor.getDate(3)
                val doubleBookable = cursor.getBoolean(4)

                // Events missing a start or end time are left out. A null serial or name throws.
                // Rows with the same serial overwrite earlier ones, so the last one wins.
                if (startTime != null && endTime != null) {
                    sessionMap[id!!] = Session(
                        id = id,
                        name = name!!,
                        startTime = startTime,
                        endTime = endTime,
                        doubleBookable = doubleBookable,
                    )
                }
            }
        }

        return sessionMap
    }

    /**
     * Rewrites the object type of registrations whose id is linked to a Private Session or Locked
     * Session type; all others keep their identifier. Any failure returns the input unchanged,
     * including a missing handle, a closed database or absent type tables.
     */
    override suspend fun getCorrectedRegistrations(registrations: List<Registration>): List<Registration> {
        val sqlQuery = buildSpecialSessionsQuery()
        val results = registrations.toMutableList()

        val scheduleDatabase = try {
            scheduleDatabase.awaitFirst()
        } catch (exception: Exception) {
            // awaitFirst throws if the observable completes without emitting, and that case also
            // returns the input.
            return registrations
        }

        try {
            if (!scheduleDatabase.isOpen) {
                // Thrown so that the catch below logs it and returns the input.
                throw SQLiteException("Database is closed")
            }

            // For example, if only type and type_definition exist, the count is 2, not 3, so no
            // correction is made.
            val tableExists = scheduleDatabase.queryCursor(tableExistenceQuery()).use { cursor ->
                cursor.count == typeTableNames.size
            }

            if (!tableExists) {
                // Here a missing type table returns the uncorrected input, as other failures do.
                return registrations
            }

            scheduleDatabase.queryCursor(sqlQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val requestedType = when (cursor.getString(1)) {
                        "Private Session" -> CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
                        "Locked Session" -> CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
                        else -> CanonicalTypes.SESSION_OBJECT_TYPE
                    }

                    // Matches on id alone, whatever the registration's current type. The
                    // replacement is appended at the end, so [session:5, note:9], with 5 linked to
                    // Locked Session, becomes [note:9, then 5 with the locked-session type].
                    val registration = registrations.find { it.objectIdentifier.id == id }
                    if (registration != null) {
                        results.remove(registration)
                        results.add(registration.copy(objectIdentifier = ObjectIdentifier(requestedType, id!!)))
                    }
                }
            }

            return results
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            return registrations
        }
    }

    /**
     * With an empty ids list no id filter is applied, so every event linked to a special session
     * type is returned. Failures return an empty list.
     */
    override suspend fun getPrivateAndLockedSessionObjects(ids: List<String>): List<ObjectIdentifier> {
        val sqlQuery = buildSpecialSessionsQuery(ids)
        val results = mutableListOf<ObjectIdentifier>()

        val scheduleDatabase = try {
            scheduleDatabase.awaitFirst()
        } catch (exception: Exception) {
            return emptyList()
        }

        try {
            if (!scheduleDatabase.isOpen) {
                throw SQLiteException("Database is closed")
            }

            val tableExists = scheduleDatabase.queryCursor(tableExistenceQuery()).use { cursor ->
                cursor.count == typeTableNames.size
            }

            if (!tableExists) {
                return emptyList()
            }

            scheduleDatabase.queryCursor(sqlQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val requestedType = when (cursor.getString(1)) {
                        "Private Session" -> CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
                        "Locked Session" -> CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
                        else -> CanonicalTypes.SESSION_OBJECT_TYPE
                    }

                    // An event linked to both special types yields two identifiers.
                    results.add(ObjectIdentifier(requestedType, id!!))
                }
            }

            return results
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            return emptyList()
        }
    }

    /**
     * Builds an `SQL` query to fetch special session types (Private Session, Locked Session)
     * from the database.
     *
     * @param ids A list of optional IDs to filter the query. If the list is empty, no filtering is applied.
     * @return An [SqlQuery] object containing the constructed `SQL` query.
     *
     * The query performs the following steps:
     * 1. Joins the `type_event_links`, `type`, and `type_definition` tables.
     * 2. Filters results to include only types named 'Private Session' or 'Locked Session'.
     * 3. Optionally filters by the provided list of [ids].
     */
    private fun buildSpecialSessionsQuery(ids: List<String> = emptyList()): SqlQuery {
        // build only sets the base table and columns; the joins and conditions are appended
        // afterwards.
        return SqlQuery.Builder().apply {
            setTables("type_event_links")
            setProjection(
                arrayOf(
                    "type_event_links.event_id",
                    "type.name",
                ),
            )
        }.build().apply {
            // The " JOIN type ON" fragment ends without a space and the next fragment starts
            // without one; sqlAppend puts a space between them, so the SQL reads "ON type_event_links".
            sqlAppend(" JOIN type ON")
            sqlAppend("type_event_links.type_id = type.id")

            // Both joins are inner joins, so events with no matching type or type definition are
            // dropped.
            sqlAppend(" JOIN type_definition ON")
            sqlAppend("type.id = type_definition.type_id")

            // For an inner join, placing the name filter in ON selects the same rows as placing it
            // in WHERE.
            sqlAppend(" AND type.name IN (")
            sqlAppend("'Private Session','Locked Session'")
            sqlAppend(")")

            // Only type definitions attached to the event table count.
            sqlAppend(" WHERE type_definition.table_name = ('event')")

            if (ids.isNotEmpty()) {
                // Ids are quoted and have their single quotes doubled, like the other inlined
                // values.
                sqlAppend(" AND type_event_links.event_id in (${ids.joinToString { "'${it.replace("'", "''")}'" }})")
            }
        }
    }

    /**
     * Builds an `SQL` query to check for the existence of specified type-related tables
     * ([typeTableNames]) in the database by querying the `sqlite_master` table.
     *
     * @return An [SqlQuery] object containing the constructed `SQL` query.
     */
    private fun tableExistenceQuery(): SqlQuery {
        // DISTINCT counts each table once even though sqlite_master also has index and trigger
        // rows that carry the same tbl_name.
        return SqlQuery.Builder().apply {
            setTables(SQLITE_MASTER)
            setDistinct(true)
            setProjection(arrayOf(TBL_NAME))
            // The names are fixed constants, so they are inlined without escaping.
            appendWhere("$TBL_NAME in (${typeTableNames.joinToString { "'$it'" }})")
        }.build()
    }

    private companion object {
        private const val SQLITE_MASTER = "sqlite_master"
        private const val TBL_NAME = "tbl_name"
    }
}
