package com.pritelor.database.attendee

import com.pritelor.core.model.Product
import com.pritelor.database.DatabaseComponent
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The attendee database of the current event.
 */
object AttendeeDbUtil {
    /** The open attendee database, null when none is open. */
    @JvmStatic
    fun currentAttendeeDb(): SQLiteDatabase? =
        Product.getInstance().getAppComponent(DatabaseComponent::class.java)
            .attendeeDatabaseUseCase().currentDatabase()?.raw() as? SQLiteDatabase
}
