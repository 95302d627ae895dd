/*
 * Makes sure the current schedule database has a SessionStatus table with an index on status,
 * working through the raw SQLCipher database object. getDatabase looks the database up again on
 * every call and yields null when there is none or its raw object is not a SQLiteDatabase, and
 * then no work is done. Construction creates the table at once. createTable repeats this only
 * while the database is open, wrapping the inner transaction in an outer one.
 */
package com.pritelor.database.data

import android.database.SQLException
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.util.Log
import net.zetetic.database.sqlcipher.SQLiteDatabase

public class DatabaseSessionStatusUpdater {

    public fun getDatabase() =
        get(Product(), DatabaseComponent::class)
            .scheduleDatabaseUseCase()
            .currentDatabase()
            ?.raw() as? SQLiteDatabase

    private fun canRun() = getDatabase() != null

    init {
        if (canRun()) {
            createSessionStatusTable()
        }
    }

    private fun createSessionStatusTable() {
        val db = getDatabase()
        try {
            db?.beginTransaction()
            db?.execSQL("CREATE TABLE IF NOT EXISTS SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )")
            db?.execSQL("CREATE INDEX IF NOT EXISTS \"SessionStatus_Status\" ON SessionStatus (status);")
            db?.setTransactionSuccessful()
        } catch (ex: IllegalStateException) {
            Log.d(TAG, "IllegalStateException: ${ex.message}")
        } catch (ex: SQLException) {
            Log.d(TAG, "SQLException: ${ex.message}")
        } finally {
            db?.endTransaction()
        }
    }

    public fun createTable() {
        if (!dbIsClosed() && canRun()) {

            Log.d(TAG, "Setting up the SessionStatus table")

            val db = getDatabase()
            try {
                db?.beginTransaction()
                createSessionStatusTable()
                db?.setTransactionSuccessful()
            } finally {
                db?.endTransaction()
            }
        }
    }

    /**
     * Also true when no database is available, since a null isOpen is not true.
     */
    private fun dbIsClosed() = getDatabase()?.isOpen != true

    public companion object {
        private const val TAG = "DatabaseSessionStatusUpdater"
    }
}
