/*
 * Opens an SQLCipher database file with a password looked up for that file and wraps it as a
 * SQLDelight-backed Database tagged with a group. open either returns a checked AttendeeDatabase
 * or deletes the file and throws InvalidDatabaseError, so a file that fails to open or check is
 * removed before the caller sees the error. The hook sets cipher compatibility after the key is
 * applied. The wrapper hands SqlDriver calls to an AndroidSqliteDriver over the same
 * SQLiteDatabase and reads its version from the info table.
 */
package com.pritelor.database.attendee

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.pritelor.core.util.isValid
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFactory
import com.pritelor.database.data.DatabasePasswordStorage
import com.pritelor.database.error.InvalidDatabaseError
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

internal class AttendeeDatabaseFactory(
    private val passwordStorage: DatabasePasswordStorage
) : DatabaseFactory {

    override fun open(group: String, file: File): Database {
        val db = try {
            SQLiteDatabase.openDatabase(
                file.path,
                passwordStorage[file],
                null,
                SQLiteDatabase.OPEN_READWRITE,
                SqlCipherCompatHook()
            )
        } catch (error: Throwable) {
            // Any failure while opening, including a wrong password, deletes the file before the
            // error is rethrown with it as the cause.
            file.delete()
            throw InvalidDatabaseError(cause = error)
        }

        // An opened but invalid database is closed first so its handle is released, and only then
        // is the file deleted.
        if (!db.isValid) {
            db.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }

        return AttendeeDatabase(group, db)
    }

    private class SqlCipherCompatHook : SQLiteDatabaseHook {

        override fun preKey(connection: SQLiteConnection) {
            // Do nothing
        }

        /**
         * Runs on a connection after keying; cipher_compatibility=3 makes SQLCipher use its
         * version 3 settings for this file.
         */
        override fun postKey(connection: SQLiteConnection) {
            connection.execute("PRAGMA cipher_compatibility=3;", emptyArray(), null)
        }
    }

    /**
     * The default driver wraps the same SQLiteDatabase, so TransacterImpl and the delegated
     * SqlDriver calls work on one handle, while close goes straight to that handle.
     */
    private class AttendeeDatabase(
        override val group: String,
        private val database: SQLiteDatabase,
        driver: SqlDriver = AndroidSqliteDriver(database)
    ) : TransacterImpl(driver), SqlDriver by driver, Database {

        override val name = DATABASE_NAME

        override val path = database.path

        @Deprecated("Only use this in a legacy context", ReplaceWith("runTransaction {}"))
        override fun raw(): Any = database

        /**
         * @return Version of the database
         * @throws InvalidDatabaseError
         */
        override fun currentVersion(): Database.Version = try {
            // Reads the value of the row whose key is version and parses it with the pattern
            // yyyy-MM-dd'T'HH:mm:ss'Z' into an AttendeeDbVersion.
            executeQuery(
                null,
                "SELECT value FROM info WHERE key='version'",
                { cursor ->
                    QueryResult.Value(
                        when {
                            // With no row, or a null value in it, the result is null. A string
                            // that does not match the pattern throws, and the catch below handles
                            // it.
                            cursor.next().value -> {
                                cursor.getString(0)?.let { dateString ->
                                    SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss'Z'",
                                        Locale.US
                                    ).parse(dateString)?.let { AttendeeDbVersion(it) }
                                }
                            }
                            else -> null
                        }
                    )
                },
                0
            ).value
        } catch (error: Throwable) {
            // Query and parse exceptions are wrapped with their cause; the elvis after the catch
            // turns a null result into the same error.
            throw InvalidDatabaseError("Database does not have a valid version", error)
        } ?: throw InvalidDatabaseError("Database does not have a valid version")

        override fun isValid() = database.isValid

        override fun close() {
            database.close()
        }

        /**
         * Two wrappers are equal only when they share the group and the same underlying
         * SQLiteDatabase.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AttendeeDatabase) return false
            if (group != other.group) return false
            if (database != other.database) return false
            return true
        }

        /**
         * Combines the same two fields that equals compares, so equal wrappers hash alike.
         */
        override fun hashCode(): Int = group.hashCode() * 31 + database.hashCode()

        override fun toString(): String = "AttendeeDatabase(group='$group')"
    }

    companion object {

        /** Database name of the attendee database */
        const val DATABASE_NAME = "attendees"
    }
}
