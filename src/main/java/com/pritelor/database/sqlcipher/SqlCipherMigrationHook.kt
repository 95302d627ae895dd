/*
 * Turns a failed SQLCipher open into an attempt at cipher migration on an existing database file,
 * and deletes that file when the migration also fails.
 */
package com.pritelor.database.sqlcipher

import android.content.Context
import android.database.sqlite.SQLiteException
import java.io.File
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook

class SqlCipherMigrationHook(
    context: Context,
    databaseName: String
) : SQLiteDatabaseHook {
    private val dbPathFile: File
    private val isPreExisting: Boolean

    /**
     * Existence is recorded at construction, so the hook must be built before the first open
     * creates the file.
     */
    init {
        dbPathFile = File(context.getDatabasePath(databaseName).path)
        isPreExisting = dbPathFile.exists()
    }

    private var runMigration = false

    override fun preKey(connection: SQLiteConnection) {
    }

    override fun postKey(connection: SQLiteConnection) {
        if (runMigration) {
            // A result of "0" means success; any other value aborts the open.
            val result = connection.executeForString("PRAGMA cipher_migrate;", emptyArray(), null)
            if (result != "0") throw SQLiteException("Cipher migration failed with the result code: $result")
        }
    }

    /**
     * `getWritableDatabase` must open through this hook, because the retry relies on `postKey`
     * seeing `runMigration`.
     */
    fun attemptMigration(e: SQLiteException, getWritableDatabase: () -> SQLiteDatabase): SQLiteDatabase {
        // migrate if needed
        if (!isPreExisting) {
            throw e
        }
        return try {
            // The flag is never reset, so every later keyed connection also runs `cipher_migrate`.
            runMigration = true
            getWritableDatabase()
        } catch (e: SQLiteException) {
            // Deleting the file discards the old data, so the final open starts from an empty
            // database.
            val didDeleteOldFile = dbPathFile.delete()
            if (!didDeleteOldFile) {
                throw e
            } else {
                getWritableDatabase()
            }
        }
    }
}
