/*
 * Resolves map regions from the schedule database. One query maps a venue serial to its region
 * serial through venue_map_region_links. Another loads a region row, restricted to
 * show_main_map=1, and hands the cursor to MapRegionTransformer. The database handle comes from
 * the observable subscribed in init and stays null until it emits. Each lookup wraps its query in
 * a transaction, marks it successful only on a completed read, and closes the cursor after ending
 * the transaction.
 */
package com.pritelor.pointr.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.pointr.data.transformer.MapRegionTransformer
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.ErrorType
import com.pritelor.pointr.domain.util.Result
import com.selbero.azimov.model.MapRegion
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Database communication class for operations related to [MapDataSourceDTO.MapRegion].
 *
 * @see MapRegionTransformer
 * @see query
 */
internal class DefaultMapRegionLocalDataSource(
    scheduleDatabaseObservable: Observable<SQLiteDatabase>,
    private val transformer: MapRegionTransformer
) : MapRegionLocalDataSource {

    companion object {
        /**
         * Also used as the log tag by DefaultEntityLocalDataSource.
         */
        const val TAG = "DefaultMapRegionLocalDataSource"

    }

    /**
     * Volatile because the io-thread subscription writes it while suspend callers read it.
     */
    @Volatile
    private var scheduleDb: SQLiteDatabase? = null

    init {
        scheduleDatabaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe {
                scheduleDb = it
            }
    }

    /**
     * Uses two sentinels: 0L when the database is unavailable or a non-SQLite exception escapes,
     * and -1 when no link row exists or an SQLiteException is caught. Otherwise it returns the
     * first column of the first row.
     */
    override suspend fun getMapRegionFromVenueSerial(venueSerial: Long): Long {
        val db = scheduleDb

        try {
            if (db == null || !db.isOpen) {
                Log.w(TAG, "No MapRegion found for venue serial: $venueSerial")
                return 0L
            }

            db.beginTransaction()
            var cursor: Cursor? = null
            var serial: Long = -1

            try {
                cursor = db.query(buildGetMapRegionFromVenueSerialQuery(venueSerial))

                if (cursor.moveToFirst()) {
                    serial = cursor.getLong(0)
                }

                db.setTransactionSuccessful()
            } catch (exception: SQLiteException) {
                Log.e(db.toString(), "SQLException:  " + exception.message)
            } finally {
                db.endTransaction()

                cursor?.safeClose()
            }

            return serial
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Log.w(TAG, "No MapRegion found for venue serial: $venueSerial")
            return 0L
        }
    }

    override suspend fun getMapRegion(mapRegionId: Long): Result<MapDataSourceDTO.MapRegion, ErrorType.Local> {
        val db = scheduleDb

        try {
            if (db == null || !db.isOpen) {
                Log.w(TAG, "No MapRegion found with given arguments")
                return Result.Error(ErrorType.Local.MAP_REGION_NOT_FOUND)
            }

            db.beginTransaction()
            var cursor: Cursor? = null
            var mapRegion: MapDataSourceDTO.MapRegion? = null

            try {
                cursor = db.query(buildGetActiveSerialsQuery(mapRegionId))
                // An IllegalArgumentException from the transformer returns an error at once. The
                // finally block still ends the transaction without marking it successful, so the
                // transaction rolls back, and the cursor is still closed.
                try {
                    mapRegion = transformer.toMapRegionDTO(cursor, mapRegionId)
                } catch (cnfe: IllegalArgumentException) {
                    return Result.Error(ErrorType.Local.MAP_REGION_NOT_FOUND)
                }
                db.setTransactionSuccessful()
            } catch (exception: SQLiteException) {
                Log.e(db.toString(), "SQLException:  " + exception.message)
            } finally {
                db.endTransaction()

                cursor?.safeClose()
            }

            // If an SQLiteException was caught, mapRegion is still null, so !! throws
            // NullPointerException and the outer catch turns it into MAP_REGION_NOT_FOUND.
            return Result.Success(mapRegion!!)
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Log.w(TAG, "No MapRegion found with given arguments")
            return Result.Error(ErrorType.Local.MAP_REGION_NOT_FOUND)
        }
    }

    private fun buildGetMapRegionFromVenueSerialQuery(venueSerial: Long): SqlQuery =
        SqlQuery("SELECT map_region FROM venue_map_region_links WHERE venue = $venueSerial")

    /**
     * Yields no row when the serial exists but its show_main_map is not 1.
     */
    private fun buildGetActiveSerialsQuery(mapRegionSerial: Long): SqlQuery =
        SqlQuery("SELECT ${MapRegion.PROJECTION_MAP_REGION_LIST.columnsSql()} FROM map_region WHERE map_region.show_main_map=1 AND serial=$mapRegionSerial")

}
