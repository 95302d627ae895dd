/*
 * Reads and writes contact rows in the "contacts_v2" table of an SQLCipher database that arrives
 * asynchronously through an RxJava observable. The constructor subscribes on the IO scheduler and
 * keeps the latest emitted database in a volatile field, which every suspend method reads first; a
 * null or closed database only logs a warning. Otherwise each method wraps its work in begin,
 * setTransactionSuccessful and endTransaction, so a caught SQLiteException rolls the work back.
 * Reads pass the cursor to ContactTransformer to build DTOs, saves go through its ContentValues,
 * and a failed read clears the stored profile etag.
 */
package com.pritelor.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.data.ContactTransformer
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.model.ContactsTable
import com.pritelor.domain.model.ContactResponse
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Locale

import net.zetetic.database.sqlcipher.SQLiteDatabase

class DefaultContactsLocalDataSource(
    userDatabaseObservable: Observable<SQLiteDatabase>,
    private val appInfoProvider: AppInfoProvider,
    private val contactTransformer: ContactTransformer = ContactTransformer(),
    private val etagPersistence: EtagPersistence = PrefEtagPersistence()
) : ContactsLocalDataSource {

    /**
     * Written from the IO-scheduler thread in the subscription and read from whichever thread runs
     * the suspend functions, so it is volatile; until the observable first emits it stays null and
     * every call takes the "not open" path.
     */
    @Volatile
    private var userDatabase: SQLiteDatabase? = null

    init {
        userDatabaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<SQLiteDatabase> {
                // Each new emission replaces the previous reference, so later calls use the most
                // recently emitted database.
                this.userDatabase = it
            })
    }

    /**
     * Yields Data when the transformer builds a DTO and Empty when it returns null, including
     * after a caught SQLiteException, which leaves the DTO null; Error is returned only when the
     * database is null or closed, or when some other exception escapes to the outer catch.
     */
    override suspend fun getContactDetails(serial: String): ContactResponse {
        var contactDetailsDTO: ContactDetailsDTO? = null
        try {
            // Reading the field once into a local keeps this call on one database object even if a
            // new one is emitted meanwhile.
            val database = userDatabase?.takeIf { it.isOpen }
            if (database != null) {
                database.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = database.query(buildContactQuery(serial))
                    contactDetailsDTO = contactTransformer.toContactDetailsDtoFromLocal(cursor)
                    // Marked successful only after the transformer finishes, so a non-SQLite
                    // exception from the transformer leaves endTransaction to roll back before the
                    // outer catch turns it into an Error.
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag ->
                        Log.e(tag, "SQLException:  " + exception.message)
                    }
                } finally {
                    database.endTransaction()
                    // The cursor is null here if the query itself threw, hence the safe call.
                    cursor?.safeClose()
                }

                return if(contactDetailsDTO != null) {
                    ContactResponse.Data(contactDetailsDTO!!)
                } else {
                    ContactResponse.Empty
                }
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
        }

        val errorMessage = "getContactDetails: Database is not open."
        TAG.also {
            tag -> Log.w(tag, errorMessage)
        }

        // Reached on every Error outcome (not for Empty), so the profile etag is dropped whenever
        // the local lookup could not run.
        etagPersistence.clearEtag(EtagPersistence.PREF_PROFILE_ETAG)
        return ContactResponse.Error(message = "There was an error fetching the results from the database")
    }

    /**
     * Every failure mode (closed database, SQLiteException, other exception) ends in an empty
     * list, so callers cannot tell "no new contacts" from a failed read; failures also clear the
     * profile etag.
     */
    override suspend fun getNewContacts(): List<ContactDetailsDTO> {
        var contactDetailsDTO: List<ContactDetailsDTO> = emptyList()
        try {
            val database = userDatabase?.takeIf { it.isOpen }
            if (database != null) {
                database.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = database.query(buildNewContactsQuery())
                    contactDetailsDTO = contactTransformer.toNewContactsFromLocal(cursor)
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag -> Log.e(tag, "SQLException:  " + exception.message) }
                } finally {
                    database.endTransaction()
                    cursor?.safeClose()
                }
                return contactDetailsDTO
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
        }

        val errorMessage = "getContactDetails: Database is not open."
        TAG.also {
            tag -> Log.w(tag, errorMessage)
        }
        etagPersistence.clearEtag(EtagPersistence.PREF_PROFILE_ETAG)
        return contactDetailsDTO
    }

    /**
     * Upsert by id: update first, insert only if no row matched, all in one transaction so the
     * pair is atomic. Example: a DTO with id "42" absent from the table makes update return 0,
     * then a row with id "42" is inserted.
     */
    override suspend fun save(contactDetailsDTO: ContactDetailsDTO) {
        try {
            val database = userDatabase
            if (database != null && database.isOpen) {
                database.beginTransaction()
                try {
                    val values = contactTransformer.toContentValues(contactDetailsDTO)
                    val numRowsAffected = database.update(
                        "contacts_v2", values,
                        "id = ?",
                        arrayOf<String>(contactDetailsDTO.id)
                    )

                    if (numRowsAffected == 0) {
                        // The id is added to the values before inserting so the new row can be
                        // found by the "id = ?" clause on later saves.
                        values.put("id", contactDetailsDTO.id)
                        database.insert("contacts_v2", null, values)
                    }
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag -> Log.e(tag, "SQLException:  " + exception.message) }
                } finally {
                    database.endTransaction()
                }
            } else {
                val errorMessage = "save: Database is not open."
                TAG.also { tag ->
                    Log.w(tag, errorMessage)
                }
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            val errorMessage = "save: Database is not open."
            TAG.also { tag ->
                Log.w(tag, errorMessage)
            }
        }
    }

    override suspend fun clearContacts() {
        try {
            val database = userDatabase
            if (database != null && database.isOpen) {
                database.beginTransaction()
                try {
                    // A null where clause deletes every row in the table.
                    database.delete("contacts_v2", null, null)
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag -> Log.e(tag, "SQLException:  " + exception.message) }
                } finally {
                    database.endTransaction()
                }
            } else {
                val errorMessage = "clearAllConnectionDetails: Database is not open."
                TAG.also { tag -> Log.w(tag, errorMessage) }
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            val errorMessage = "clearAllConnectionDetails: Database is not open."
            TAG.also { tag -> Log.w(tag, errorMessage) }
        }
    }

    /**
     * Sets processed_new_contact to "1" for each id so getNewContacts stops returning it; all
     * updates share one transaction, so an SQLiteException on any id rolls back all of them.
     * Unknown ids match no row and are skipped, and an empty list commits nothing.
     */
    override suspend fun clearNewContacts(ids: List<String>) {
        try {
            val database = userDatabase
            if (database != null && database.isOpen) {
                database.beginTransaction()
                try {
                    for (id in ids) {
                        val values = ContentValues()
                        values.put("id", id)
                        values.put("processed_new_contact", "1")
                        database.update(
                            "contacts_v2",
                            values,
                            "id = ?",
                            arrayOf(id)
                        )

                    }
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag ->
                        Log.e(tag, "SQLException:  " + exception.message)
                    }
                } finally {
                    database.endTransaction()
                }
            } else {
                val errorMessage = "clearNewContacts: Database is not open."
                TAG.also { tag ->
                    Log.w(tag, errorMessage)
                }
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            val errorMessage = "clearNewContacts: Database is not open."
            TAG.also { tag ->
                Log.w(tag, errorMessage)
            }
        }
    }

    override suspend fun deleteNewContact(id: String) {
        try {
            val database = userDatabase
            if (database != null && database.isOpen) {
                database.beginTransaction()
                try {
                    // Deletes the row with this id whatever its processed or status values are.
                    database.delete("contacts_v2", "id = ?", arrayOf(id))
                    database.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    database.toString().also { tag -> Log.e(tag, "SQLException:  " + exception.message) }
                } finally {
                    database.endTransaction()
                }
            } else {
                val errorMessage = "deleteNewContact: Database is not open."
                TAG.also { tag ->
                    Log.w(tag, errorMessage)
                }
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            val errorMessage = "deleteNewContact: Database is not open."
            TAG.also { tag ->
                Log.w(tag, errorMessage)
            }
        }
    }

    private fun buildContactQuery(serial: String): SqlQuery {
        val query: SqlQuery = SqlQuery.Builder()
            .setTables("contacts_v2")
            .setProjection(ContactsTable.PROJECTION)
            .build()

        // The serial is escaped and quoted as an SQL string literal
        query.sqlAppend(" WHERE serial = " + DatabaseUtils.sqlEscapeString(serial))

        return query
    }

    private fun buildNewContactsQuery(): SqlQuery {
        val query: SqlQuery = SqlQuery.Builder()
            .setTables("contacts_v2")
            .setProjection(ContactsTable.PROJECTION)
            .build()

        // The flag is compared as the text '0', matching the string "1" that clearNewContacts
        // writes.
        query.sqlAppend(" WHERE processed_new_contact = '0'")

        // Lowercasing a fixed lowercase literal leaves "approved" unchanged; Locale.ROOT keeps the
        // result independent of the device locale.
        val status: String = "approved".lowercase(Locale.ROOT)

        // Together the two clauses select rows that are both unprocessed and approved.
        query.sqlAppend(" AND status = '$status'")



        return query
    }

    companion object {
        /**
         * Used for the "not open" warnings; SQLite errors are logged under the database's
         * toString() and other exceptions under "SQLiteDatabaseExtension".
         */
        const val TAG: String = "DefaultContactsLocalDataSource"
    }
}
