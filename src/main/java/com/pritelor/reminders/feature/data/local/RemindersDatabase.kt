/*
 * Keeps reminders in a SQLite table keyed by object id and type, behind a RemindersDao that the
 * single shared helper hands out. Writes replace any row with the same id and type, deletes match
 * on id alone, and reads go by sets of types and ids or by status name.
 */
package com.pritelor.reminders.feature.data.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own reminders database (reminders.db, table reminders), one per process.
 */
class RemindersDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private val dao = object : RemindersDao {

        override fun getReminders(types: List<String>, ids: List<String>): List<ReminderEntity> {
            // An empty IN list is not valid SQL, so when either list is empty no query runs and
            // the result is empty.
            if (types.isEmpty() || ids.isEmpty()) return emptyList()
            // Builds one placeholder per value. For example, types [a] and ids [x, y] give "type
            // IN (?) AND id IN (?, ?)", with the arguments a, x, y bound in that order.
            val selection = "type IN (${types.joinToString { "?" }}) AND id IN (${ids.joinToString { "?" }})"
            return readableDatabase.query(TABLE, COLUMNS, selection, (types + ids).toTypedArray(), null, null, null)
                .use { cursor ->
                    generateSequence { if (cursor.moveToNext()) cursor else null }
                        .map { ReminderEntity(it.getString(0), it.getString(1), it.getString(2)) }
                        .toList()
                }
        }

        override fun setReminder(reminder: ReminderEntity): Long? {
            val values = ContentValues().apply {
                put("id", reminder.id)
                put("type", reminder.type)
                put("status", reminder.status)
            }
            return writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        // The match is on id alone, so the reminders of every type with this id are removed.
        override fun clearReminder(id: String): Int =
            writableDatabase.delete(TABLE, "id = ?", arrayOf(id))

        override fun getReminderIdsByStatus(status: String): List<String> =
            readableDatabase.query(TABLE, arrayOf("id"), "status = ?", arrayOf(status), null, null, null)
                .use { cursor ->
                    generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
                }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE (id TEXT NOT NULL, type TEXT NOT NULL, status TEXT NOT NULL, PRIMARY KEY (id, type))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun remindersDao(): RemindersDao = dao

    companion object {
        private const val DATABASE_NAME = "reminders.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "reminders"
        private val COLUMNS = arrayOf("id", "type", "status")

        @Volatile
        private var instance: RemindersDatabase? = null

        /**
         * The volatile read skips the lock once the helper is built, and the second check inside
         * the lock stops two threads from each building a helper.
         */
        fun getDatabase(context: Context): RemindersDatabase =
            instance ?: synchronized(this) {
                instance ?: RemindersDatabase(context.applicationContext).also { instance = it }
            }
    }
}
