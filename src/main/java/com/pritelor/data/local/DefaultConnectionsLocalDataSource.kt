/*
 * Reads and writes connection data in an encrypted SQLite database that an observable supplies
 * after construction. There are two tables: contacts_v2 and pending_contacts_request_v1. Every
 * operation first checks that the cached database is present and open, runs its work inside a
 * transaction, and logs failures. Failures do not reach the caller. The read paths return an error
 * value or an empty list, and clear the stored connections etag. getPendingConnections retries
 * queryPendingConnections, which signals a missing or closed database by throwing
 * IllegalStateException.
 */
package com.pritelor.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.data.ConnectionTransformer
import com.pritelor.data.ContactTransformer
import com.pritelor.data.model.ConnectionDTO
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.model.ContactsTable
import com.pritelor.data.model.PendingContactsRequestTable
import com.pritelor.domain.model.ConnectionResponse
import com.pritelor.model.ContactStatus
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.coroutines.delay

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * userDatabase is filled only by the subscription in init, so every operation behaves as if the
 * database were not open until the observable emits.
 */
internal open class DefaultConnectionsLocalDataSource(
    userDatabaseObservable: Observable<SQLiteDatabase>,
    private val appInfoProvider: AppInfoProvider,
    private val connectionTransformer: ConnectionTransformer = ConnectionTransformer(
        ContactTransformer()
    ),
    private val etagPersistence: EtagPersistence = PrefEtagPersistence()
) : ConnectionsLocalDataSource {

    /**
     * Written from the io scheduler's subscription thread and read from whichever thread runs the
     * suspend functions, so writes must be visible across threads.
     */
    @Volatile
    private var userDatabase: SQLiteDatabase? = null

    /**
     * Builds both parts of the result from a single cursor over pending and approved contacts. The
     * three failure paths each clear the etag and return the same Error: a closed database, a null
     * database, or any exception.
     */
    override suspend fun getConnections(): ConnectionResponse {
        var cursor: Cursor? = null
        var connections: List<ConnectionDTO> = emptyList()
        var contacts: Map<ContactStatus, List<ContactDetailsDTO>> = emptyMap()
        try {
            userDatabase?.let { database ->
                if (!database.isOpen) {
                    Log.w("DefaultContactsLocalDataSource", "getConnections: Database is not open.")
                    etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
                    return ConnectionResponse.Error(
                        title = "There was an error fetching the results from the database"
                    )
                }
                // Both transforms read the same cursor within one transaction. Nothing is written
                // here, so it makes no difference whether the transaction commits or rolls back.
                database.beginTransaction()
                try {
                    val query = buildConnectionQuery()
                    cursor = database.query(query)

                    connections = connectionTransformer.toConnectionsDtoListFromLocal(cursor)
                    // Moves the cursor back to before the first row, so the second transform reads
                    // the same rows from the start instead of from wherever the first transform
                    // stopped.
                    cursor.moveToPosition(-1)

                    contacts = connectionTransformer.toContactsMapFromLocal(cursor)

                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(database.toString(), "SQLException:  ${e.message}")
                    // Rethrowing sends the error to the outer catch, which turns it into an Error
                    // result. The finally block still ends the transaction and closes the cursor
                    // first.
                    throw e
                } finally {
                    database.endTransaction()
                    cursor?.safeClose()
                }
                // This is reached only when both transforms completed, because a SQLiteException
                // is rethrown to the outer error path.
                return ConnectionResponse.Data(connections, contacts)

            }
            // Reached only when userDatabase is still null, meaning the observable has not emitted
            // yet.
            Log.w("DefaultContactsLocalDataSource", "getConnections: Database is not open.")
            etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
            return ConnectionResponse.Error(
                title = "There was an error fetching the results from the database"
            )

        } catch (e: Exception) {
            // Catches the rethrown SQLiteException and also any other exception, such as one
            // thrown by the transformers.
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w("DefaultContactsLocalDataSource", "getConnections: Database is not open.")
            etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
            return ConnectionResponse.Error(
                title = "There was an error fetching the results from the database"
            )
        }
    }


    /**
     * The status filter is appended to the SQL that the builder has already produced, so any
     * clause added to the builder later would come before this WHERE.
     */
    private fun buildConnectionQuery(): SqlQuery {
        val sqlQuery = SqlQuery.Builder()
            .setTables("contacts_v2")
            .setProjection(ContactsTable.PROJECTION)
            .build()
        sqlQuery.sqlAppend(" WHERE status in ('pending', 'approved')")
        return sqlQuery
    }

    /**
     * No filter is applied, so every pending request row is returned.
     */
    private fun buildPendingContactsQuery(): SqlQuery {
        val sqlQuery = SqlQuery.Builder()
            .setTables("pending_contacts_request_v1")
            .setProjection(PendingContactsRequestTable.PROJECTION)
            .build()
        return sqlQuery
    }

    internal companion object {
        const val TAG = "DefaultContactsLocalDataSource"
    }

    /**
     * This block runs after userDatabase is initialised to null, so the assignment below is never
     * overwritten by that initialiser. Each emission replaces the cached database.
     */
    init {
        userDatabaseObservable.subscribeOn(Schedulers.io())
            .subscribe { userDatabase = it }
    }


    /**
     * Upserts each connection into contacts_v2 by id, and deletes those marked REMOVED. A
     * SQLiteException on any row stops the loop and rolls back every earlier change in the batch.
     * The caller is not told of this, because the exception is only logged.
     */
    override suspend fun save(values: List<ConnectionDTO>) {
        try {
            userDatabase?.let { database ->
                if (!database.isOpen) {
                    Log.w(TAG, "save: Database is not open.")
                    return
                }
                database.beginTransaction()
                try {
                    values.forEach { connection ->
                        if (connection.status == ContactStatus.REMOVED) {
                            database.delete(
                                "contacts_v2",
                                "id = ?",
                                arrayOf(connection.id)
                            )
                        } else {
                            val contentValues =
                                connectionTransformer.toContentValues(connection)
                            // update returns the number of rows changed. For example, 0 means no
                            // contact with this id exists yet, so the code falls through to the
                            // insert below.
                            val id = database.update(
                                "contacts_v2",
                                contentValues,
                                "id = ?",
                                arrayOf(connection.id)
                            )
                            if (id == 0) {
                                // The id column is added only for the insert; the update locates
                                // its row through the where clause instead.
                                contentValues.put("id", connection.id)
                                database.insert(
                                    "contacts_v2",
                                    null,
                                    contentValues
                                )
                            }
                        }
                    }
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(database.toString(), "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                }
            } ?: Log.w(TAG, "save: Database is not open.")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "save: Database is not open.")
        }
    }

    /**
     * Upserts pending requests keyed by serial. It returns true only after the whole batch has
     * been marked successful, and false on a null or closed database, a SQLiteException, or any
     * other exception.
     */
    override suspend fun saveConnections(connections: List<ConnectionDTO>): Boolean {
        try {
            userDatabase?.let { database ->
                if (!database.isOpen) {
                    Log.w(TAG, "save: Database is not open.")
                    return false
                }
                database.beginTransaction()
                try {
                    connections.forEach { connection ->
                        val contentValues =
                            connectionTransformer.toPendingRequestContentValues(connection)
                        val updateCount = database.update(
                            "pending_contacts_request_v1",
                            contentValues,
                            "serial = ?",
                            arrayOf(connection.serial)
                        )
                        if (updateCount == 0) {
                            contentValues.put("serial", connection.serial)
                            database.insert(
                                "pending_contacts_request_v1",
                                null,
                                contentValues
                            )
                        }
                    }
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(database.toString(), "SQLException:  ${e.message}")
                    // The finally block still runs endTransaction. Because the transaction was
                    // never marked successful, every row already written in this batch is rolled
                    // back.
                    return false
                } finally {
                    database.endTransaction()
                }
            } ?: run {
                Log.w(TAG, "save: Database is not open.")
                return false
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "save: Database is not open.")
            return false
        }
        // This is reached once the transaction block finishes after being marked successful.
        return true
    }

    /**
     * Makes up to three attempts and waits 1.5 s after every failure, including the third, so the
     * worst case takes about 4.5 s before an empty list is returned. Trace: attempt goes 0→1, 1→2,
     * 2→3, with a delay after each, and then the loop exits.
     */
    override suspend fun getPendingConnections(): List<ConnectionDTO> {
        var attempt = 0
        while (attempt < 3) {
            try {
                return queryPendingConnections()
            } catch (ex: IllegalStateException) {
                attempt += 1
                Log.w(TAG, "Retrying getPendingConnections due to ${ex.message}")
                delay(1_500) // Wait for 1.5 second before retrying
            }
        }
        return emptyList()
    }

    /**
     * Returns a list whenever the database is open. It throws IllegalStateException, which
     * triggers the caller's retry, when the database is null or closed, or when a non-SQLite
     * exception occurs. Before throwing it clears the etag.
     */
    private fun queryPendingConnections(): List<ConnectionDTO> {
        try {
            userDatabase?.takeIf { it.isOpen }?.let { database ->
                var connectionItems: List<ConnectionDTO> = emptyList()
                var cursor: Cursor? = null
                database.beginTransaction()
                try {
                    val query = buildPendingContactsQuery()
                    cursor = database.query(query)

                    connectionItems = connectionTransformer.toPendingContactsListFromLocal(cursor)

                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    // The exception is swallowed, so connectionItems stays empty and the empty
                    // list is returned normally, with no retry.
                    Log.e(database.toString(), "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                    cursor?.safeClose()
                }
                return connectionItems
            }
        } catch (e: Exception) {
            // Other exceptions fall through to the throw below, so they are retried in the same
            // way as a closed database.
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
        Log.w(TAG, "getAllConnectionDetails: Database is not open.")
        etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
        throw IllegalStateException("Database is not open")
    }

    /**
     * A null where clause deletes every row in the pending table. A SQLiteException rolls back the
     * delete and is only logged.
     */
    override suspend fun clearPendingConnections() {
        try {
            userDatabase?.let { database ->
                if (!database.isOpen) {
                    Log.w(TAG, "clearPendingConnections: Database is not open.")
                    return
                }
                database.beginTransaction()
                try {
                    database.delete("pending_contacts_request_v1", null, null)
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(database.toString(), "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                }
            } ?: Log.w(TAG, "clearPendingConnections: Database is not open.")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "clearPendingConnections: Database is not open.")
        }
    }
}
