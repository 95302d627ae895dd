/*
 * Opens a schedule database file through SQLCipher with a password looked up per file, checks it
 * with the isValid extension, and wraps it as a Database. The wrapper runs SQLDelight queries and
 * transactions through an AndroidSqliteDriver built over the same SQLiteDatabase handle, and it
 * reads the schema version from the info table.
 */
package com.pritelor.database.schedule

import android.database.sqlite.SQLiteException
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.pritelor.core.util.isValid
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFactory
import com.pritelor.database.data.DatabasePasswordStorage
import com.pritelor.database.data.EmptyPasswordStorage
import com.pritelor.database.error.InvalidDatabaseError
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * A [DatabaseFactory] for opening schedule databases. Note that invoking [open] will verify that the file
 * represents a valid schedule database. If the file is invalid, an [InvalidDatabaseError] is thrown and the
 * file is deleted.
 */
public class ScheduleDatabaseFactory(
    private val passwordStorage: DatabasePasswordStorage = EmptyPasswordStorage
) : DatabaseFactory {

    override fun open(group: String, file: File): Database {
        val database = try {
            // Delete the file and throw on database errors
            SQLiteDatabase.openDatabase(
                file.path, passwordStorage.get(file), null, SQLiteDatabase.OPEN_READWRITE, null
            )
        } catch (e: SQLiteException) {
            file.delete()
            throw InvalidDatabaseError(cause = e)
        }

        // On invalid databases, close and delete the file, then throw
        if (!database.isValid) {
            // The handle is closed before deletion so the file is not removed while a connection
            // to it is still open.
            database.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }

        return ScheduleDatabase(group, database)
    }

    /**
     * The driver parameter defaults to a driver over the same database, so TransacterImpl
     * transactions, delegated SqlDriver calls, raw() and close() all act on one connection.
     */
    private class ScheduleDatabase(
        override val group: String,
        private val database: SQLiteDatabase,
        driver: SqlDriver = AndroidSqliteDriver(database)
    ) : TransacterImpl(driver), Database, SqlDriver by driver {

        /**
         * The path is read once at construction and does not change afterwards.
         */
        override val path: String = database.path

        override val name: String = "schedule"

        @Deprecated("Only use this in a legacy context", ReplaceWith("runTransaction {}"))
        override fun raw(): Any = database

        override fun isValid(): Boolean
            = database.isValid

        override fun currentVersion(): Database.Version {
            // The query binds serial to 1. A missing row, a null db_version, or any failure of the
            // query all end in InvalidDatabaseError. A failure also keeps the original throwable
            // as the cause.
            val version = runCatching {
                executeQuery(
                    null,
                    "SELECT db_version FROM info WHERE serial = ?1",
                    { cursor ->
                        QueryResult.Value(if (cursor.next().value) cursor.getLong(0)?.let(::ScheduleDbVersion) else null)
                    },
                    1
                ) { bindLong(0, 1L) }.value
            }.onFailure { throwable ->
                throw InvalidDatabaseError("Database does not have a valid version", throwable)
            }.getOrNull() ?: throw InvalidDatabaseError("Database does not have a valid version")

            return version
        }

        /**
         * This explicit override takes precedence over the delegated SqlDriver.close, so only the
         * wrapped SQLiteDatabase is closed.
         */
        override fun close(): Unit = database.close()

        /**
         * Two wrappers are equal only when their groups match and their database fields compare
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScheduleDatabase) return false
            if (group != other.group) return false
            if (database != other.database) return false
            return true
        }

        /**
         * Combines the same two fields that equals compares, so equal wrappers always produce the
         * same hash.
         */
        override fun hashCode(): Int = group.hashCode() * 31 + database.hashCode()

        override fun toString(): String = "ScheduleDatabase(group='$group')"
    }
}
