package com.pritelor.database.data

import android.content.Context
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.selbero.azimov.enums.DataObjectStatus
import com.selbero.azimov.services.Restrictions
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Keeps the schedule database's Allowed table (per event: shown, disabled or hidden) in step with
 * the signed-in user's permissions: an event with an access restriction and effect gets the status
 * [Restrictions] gives it, the others are shown.
 */
class AccessRestrictionUpdater(
    private val context: Context,
    private val scheduleDatabaseUseCase: DatabaseAccessUseCase
) {

    /**
     * Writes the events' statuses anew; [clear] first drops all event rows (also those of events
     * no longer in the database).
     */
    fun resetTable(clear: Boolean) {
        val db = scheduleDatabaseUseCase.currentDatabase()?.raw() as? SQLiteDatabase ?: return
        if (!hasRestrictionColumns(db)) return
        db.beginTransaction()
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS Allowed (id TEXT, type TEXT, allowed INTEGER)")
            if (clear) {
                db.execSQL("DELETE FROM Allowed WHERE type = ?", arrayOf<Any?>(TYPE_EVENT))
            }
            db.rawQuery("SELECT serial, access_restriction, access_effect FROM event", emptyArray<String>()).use { cursor ->
                while (cursor.moveToNext()) {
                    val serial = cursor.getString(0)
                    val restriction = cursor.getString(1)
                    val effect = cursor.getString(2)
                    val status = if (restriction.isNullOrEmpty() || effect.isNullOrEmpty()) {
                        Restrictions.EventRestrictionStatus.NORMAL
                    } else {
                        Restrictions.getInstance().getEventRestrictionStatus(context, restriction, effect)
                    }
                    val allowed = when (status) {
                        Restrictions.EventRestrictionStatus.HIDDEN -> DataObjectStatus.invisible
                        Restrictions.EventRestrictionStatus.DISABLED -> DataObjectStatus.disabled
                        else -> DataObjectStatus.enabled
                    }.dbColumnValue
                    db.execSQL("DELETE FROM Allowed WHERE id = ? AND type = ?", arrayOf<Any?>(serial, TYPE_EVENT))
                    db.execSQL("INSERT INTO Allowed (id, type, allowed) VALUES (?, ?, ?)", arrayOf<Any?>(serial, TYPE_EVENT, allowed))
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun hasRestrictionColumns(db: SQLiteDatabase): Boolean {
        val columns = mutableSetOf<String>()
        db.rawQuery("PRAGMA table_info(event)", emptyArray<String>()).use { cursor ->
            while (cursor.moveToNext()) columns.add(cursor.getString(1))
        }
        return columns.contains("access_restriction") && columns.contains("access_effect")
    }

    private companion object {
        const val TYPE_EVENT = "event"
    }
}
