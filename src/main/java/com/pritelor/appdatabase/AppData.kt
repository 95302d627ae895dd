/*
 * Opens the app-wide SQLCipher database lazily. The helper is built on first use, and the first
 * read of eventStore opens the writable database, which creates the events table when the file is
 * new.
 */
package com.pritelor.appdatabase

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.multievent.data.AppDatabaseEventsTable
import com.pritelor.multievent.data.EventStore
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteOpenHelper

/**
 * The app's own database (not the event's): the cluster's events ([eventStore]).
 */
class AppData(private val context: Context, private val product: Product) : AppComponent {

    private val helper by lazy {
        object : SQLiteOpenHelper(context, DB_NAME, "", null, DB_VERSION, 0, null, null, false) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(AppDatabaseEventsTable.CREATE_TABLE)
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    /**
     * Lazy, so the database is opened only when eventStore is first read, on whichever thread
     * reads it first.
     */
    val eventStore: EventStore by lazy { EventStore(helper.writableDatabase) }

    companion object {
        private const val DB_NAME = "app_data.db"
        private const val DB_VERSION = 1
    }
}
