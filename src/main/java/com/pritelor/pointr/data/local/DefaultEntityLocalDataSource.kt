/*
 * Looks up a single entity row by serial in the schedule database, joining event_type with its
 * venue, and maps that row through EntityTransformer. Database handles arrive asynchronously from
 * the two observables subscribed in init and are kept in volatile fields. Until the schedule
 * database has emitted, or once it is closed, getEntity returns null. Every lookup runs inside a
 * transaction that is marked successful only when the query completes, and the cursor is closed
 * after the transaction ends.
 */
package com.pritelor.pointr.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.pointr.data.local.DefaultMapRegionLocalDataSource.Companion.TAG
import com.pritelor.pointr.data.transformer.EntityTransformer
import com.pritelor.pointr.domain.model.EntityDTO
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Projection
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Database communication class for operations related to [EntityDTO].
 *
 * @see EntityTransformer
 * @see query
 */
internal class DefaultEntityLocalDataSource(
    scheduleDatabaseObservable: Observable<SQLiteDatabase>,
    userDatabaseObservable: Observable<SQLiteDatabase>,
    private val transformer: EntityTransformer
) : EntityLocalDataSource {

    /**
     * Written from the io-thread subscription and read by suspend callers on other threads, hence
     * volatile; a later emission replaces the handle.
     */
    @Volatile
    private var scheduleDb: SQLiteDatabase? = null
    @Volatile
    private var userDb: SQLiteDatabase? = null

    init {
        scheduleDatabaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe {
                scheduleDb = it
            }

        userDatabaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe {
                userDb = it
            }
    }

    private fun buildQuery(serials: Set<Long>): SqlQuery {
        // The serials become a comma-separated list; for example, setOf(5, 9) gives "5, 9" and the
        // clause in (5, 9).
        val joinedSerials = serials.joinToString(", ")
        return SqlQuery("SELECT ${entityProjection.columnsSql()} FROM event_type INNER JOIN venue ON event_type.venue_ref=venue.serial WHERE event_type.serial in ($joinedSerials)")
    }

    private val entityProjection = Projection(
        "event_type.serial",
        "event_type.original_serial",
        "event_type.name",
        "event_type.subtitle",
        "event_type.picture_url",
        "event_type.picture_big_url",
        "event_type.details_display_type",
        "event_type.venue_ref",
        "venue.original_serial",
        "venue.name"
    )

    /**
     * Returns null in four cases: the database is missing or closed, no row matches, an
     * SQLiteException is caught (entity stays null), or any other exception reaches the outer
     * catch. The log lines use the map-region source's TAG.
     */
    override suspend fun getEntity(serial: Long): EntityDTO? {
        val db = scheduleDb

        try {
            if (db == null || !db.isOpen) {
                Log.w(TAG, "No Entity found with given arguments")
                return null
            }

            db.beginTransaction()
            var cursor: Cursor? = null
            var entity: EntityDTO? = null

            try {
                cursor = db.query(buildQuery(setOf(serial)))

                // Only the first row is mapped.
                if (cursor.moveToFirst()) {
                    entity = transformer.toEntityDTO(cursor)
                } else {
                    Log.w(TAG, "Entity not found for serial: $serial")
                }

                db.setTransactionSuccessful()
            } catch (exception: SQLiteException) {
                Log.e(db.toString(), "SQLException:  " + exception.message)
            } finally {
                db.endTransaction()

                cursor?.safeClose()
            }

            return entity
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Log.w(TAG, "No Entity found with given arguments")
            return null
        }
    }
}
