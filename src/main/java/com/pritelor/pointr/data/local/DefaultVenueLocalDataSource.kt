/*
 * Reads venues from the schedule database and favorite serials from the user database, and turns
 * venue rows into venue DTOs through the transformer. Both database handles are filled in by
 * subscriptions started at construction, so each lookup first checks that its handle is set and
 * open, and otherwise returns an empty set, null or a not-found error. Each read runs between
 * beginTransaction and endTransaction, and its cursor is closed in a finally block. Exceptions are
 * logged and turned into empty results rather than rethrown. Session and entity lookups first find
 * a venue serial, then reuse the lookup by venue serial.
 */
package com.pritelor.pointr.data.local

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException
import androidx.core.database.getLongOrNull
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.pointr.data.transformer.VenueTransformer
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.ErrorType
import com.pritelor.pointr.domain.util.Result
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Projection
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Both constructor observables are only subscribed to in init. Until each one emits, its handle
 * stays null and every query against it returns an empty result.
 */
class DefaultVenueLocalDataSource(scheduleDatabaseObservable: Observable<SQLiteDatabase>,
                                  userDatabaseObservable: Observable<SQLiteDatabase>,
                                  private val transformer: VenueTransformer) : VenueLocalDataSource {
    /**
     * The column order matters: getVenueWithOriginalSerial reads column 0 as the venue serial, so
     * venue.serial must stay first.
     */
    private val venueProjection = Projection("venue.serial",
                                             "venue.original_serial",
                                             "venue.name",
                                             "venue.subtitle",
                                             "venue.address_street",
                                             "venue.gps_lat",
                                             "venue.gps_long",
                                             "venue.picture_url",
                                             "venue.picture_big_url")
    /**
     * Single-column projection; getVenueSerialWithSessionSerial reads its value as column 0.
     */
    private val eventVenueProjection = Projection("event.venue")
    /**
     * Single-column projection; getVenueFromEntitySerial reads its value as column 0.
     */
    private val eventTypeVenueProjection = Projection("event_type.venue_ref")
    /**
     * Volatile because the subscription writes the handle on an io scheduler thread while
     * coroutines on other threads read it. Each later emission replaces the previous handle.
     */
    @Volatile
    private var scheduleDb: SQLiteDatabase? = null
    @Volatile
    private var userDb: SQLiteDatabase? = null

    /**
     * The subscriptions run on Schedulers.io(), so the handles may still be null right after the
     * constructor returns.
     */
    init {
        scheduleDatabaseObservable.subscribeOn(Schedulers.io())
                .subscribe { database: SQLiteDatabase -> scheduleDb = database }
        userDatabaseObservable.subscribeOn(Schedulers.io())
                .subscribe { database: SQLiteDatabase -> userDb = database }
    }

    /**
     * The serials are interpolated as an IN list; for example {3, 7} becomes "serial in (3, 7)".
     * retrieveVenues skips an empty set before calling this, and getVenueWithVenueSerial always
     * passes exactly one serial.
     */
    private fun buildVenueFromSerialQuery(venueSerials: Set<Long>): SqlQuery {
        val serialString = venueSerials.joinToString(", ")
        return SqlQuery("SELECT ${venueProjection.columnsSql()} FROM venue WHERE serial in ($serialString)")
    }

    private fun buildVenueFromOriginalSerialQuery(venueOriginalSerial: String): SqlQuery {
        // sqlEscapeString wraps the text in single quotes and doubles any embedded quotes, so the
        // value is compared as a string literal.
        return SqlQuery("SELECT ${venueProjection.columnsSql()} FROM venue WHERE original_serial = ${DatabaseUtils.sqlEscapeString(venueOriginalSerial)}")
    }

    private fun buildLinkedIndexFromVenueSerialQuery(venueSerial: Long): SqlQuery {
        // Selects the event_type serials that point at this venue; getIndexSerialsForVenue reads
        // them back by position.
        return SqlQuery("SELECT serial FROM event_type WHERE venue_ref = $venueSerial")
    }

    private fun buildFavoriteVenueSerialsQuery(): SqlQuery {
        // A row counts as a favorite only when active is 1 or more; rows with 0 or a negative
        // value are left out.
        return SqlQuery.Builder().setTables("VenueFavorites")
                .setProjection(arrayOf("serial"))
                .appendWhere("active >= 1")
                .build()
    }

    private fun buildFavoriteEventTypeSerialsQuery(): SqlQuery {
        // Same active >= 1 rule as the venue favorites, applied to the IndexFavorites table.
        return SqlQuery.Builder()
                .setTables("IndexFavorites")
                .setProjection(arrayOf("serial"))
                .appendWhere("active >= 1")
                .build()
    }

    private fun buildVenueSerialFromSessionSerialQuery(sessionSerial: String): SqlQuery {
        // Looks up the venue referenced by one event row; only the first matching row is used by
        // the caller.
        return SqlQuery("SELECT ${eventVenueProjection.columnsSql()} FROM event WHERE serial = ${DatabaseUtils.sqlEscapeString(sessionSerial)}")
    }

    private fun buildVenueSerialFromEntitySerialQuery(entitySerial: String): SqlQuery {
        // Looks up the venue referenced by one event_type row; only the first matching row is used
        // by the caller.
        return SqlQuery("SELECT ${eventTypeVenueProjection.columnsSql()} FROM event_type WHERE serial = ${DatabaseUtils.sqlEscapeString(entitySerial)}")
    }

    /**
     * With the fallback, the result is the venues of favorited event types plus the favorited
     * venues that no event type points to. For example, favorite venues {1, 2}, favorite event
     * type {10}, event type 10 pointing to venue 5 and some event type pointing to venue 2 give
     * {5} + {1} = {5, 1}. Without the fallback the result is just {1, 2}.
     */
    override suspend fun getVenueFavs(venueFallback: Boolean): List<MapDataSourceDTO.Venue> =
            withContext(Dispatchers.IO) {
                // Both favorite reads start concurrently on the IO dispatcher; they only read
                // userDb.
                val favoriteVenueSerialsDeferred = async { getFavoriteVenueSerials() }
                // Event type favorites are only needed for the fallback, so without it an empty
                // set is used and the user database is not queried.
                val favoriteEventTypeSerialsDeferred = async { if (venueFallback) getFavoriteEventTypeSerials() else setOf() }

                val favoriteVenueSerials = favoriteVenueSerialsDeferred.await()
                val favoriteEventTypeSerials = favoriteEventTypeSerialsDeferred.await()

                // With the fallback, favorited venues are only kept when no event type links to them
                val finalVenueSerials = if (venueFallback) {
                    // These two lookups also run concurrently, and both query scheduleDb.
                    val venueSerialsForEventTypesDeferred = async { getVenueSerialsForEventTypes(favoriteEventTypeSerials) }
                    val favoritedVenuesWithNoLinkageDeferred = async { getFavoritedVenuesWithNoLinkage(favoriteVenueSerials) }

                    val venueSerialsForEventTypes = venueSerialsForEventTypesDeferred.await()
                    val favoritedVenuesWithNoLinkage = favoritedVenuesWithNoLinkageDeferred.await()
                    venueSerialsForEventTypes + favoritedVenuesWithNoLinkage
                } else {
                    favoriteVenueSerials
                }
                // Non-positive serials are dropped here, so they never reach the IN list built for
                // the venue query.
                return@withContext retrieveVenues(finalVenueSerials.filter { it > 0 }.toSet())
            }

    /**
     * Retrieves the favorite venue serials of this device.
     *
     * @return Set of favorite serial values.
     */
    internal suspend fun getFavoriteVenueSerials(): Set<Long> {
        // The outer try catches non-SQLite failures, such as from beginTransaction, and ends at
        // the final empty set.
        try {
            // A null handle skips the block; the elvis branch logs a warning, and the method then
            // returns the empty set at the end.
            userDb?.let {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Venue serials.")
                    return emptySet()
                }
                // setTransactionSuccessful is reached only on the success path, so the
                // endTransaction in finally commits only after a full read.
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildFavoriteVenueSerialsQuery())
                    val result = mutableSetOf<Long>()
                    // If the column is missing, the loop is skipped and an empty set is committed
                    // and returned.
                    val columnIndex = cursor.getColumnIndex("serial")
                    if (columnIndex != -1) {
                        while (cursor.moveToNext()) {
                            // Serials of 0 or below are dropped here; getFavoriteEventTypeSerials
                            // does not apply this filter.
                            cursor.getLong(columnIndex).let { serial ->
                                if (serial > 0) {
                                    result.add(serial)
                                }
                            }
                        }
                    }
                    it.setTransactionSuccessful()
                    // The finally block still runs after this return, ending the transaction and
                    // closing the cursor.
                    return result
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                    return emptySet()
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } ?: Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Venue serials.")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Venue serials.")
        }
        return setOf()
    }

    /**
     * Retrieves the favorite event type serials of this device.
     *
     * @return Set of favorite serial values.
     */
    internal suspend fun getFavoriteEventTypeSerials(): Set<Long> {
        // Same structure as getFavoriteVenueSerials, but reads IndexFavorites and keeps every
        // serial value.
        try {
            userDb?.let {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
                    return emptySet()
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildFavoriteEventTypeSerialsQuery())
                    val result = mutableSetOf<Long>()
                    val columnIndex = cursor.getColumnIndex("serial")
                    if (columnIndex != -1) {
                        while (cursor.moveToNext()) {
                            // Every value is kept, including 0 and negatives; duplicates collapse
                            // in the set.
                            result.add(cursor.getLong(columnIndex))
                        }
                    }
                    it.setTransactionSuccessful()
                    return result
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                    return emptySet()
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } ?: Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
        }
        return setOf()
    }

    /**
     * Fetches the venue serial values referenced by the given event types.
     *
     * @return Set of venue serial values.  Set is empty if no venue
     * references could be retrieved.
     */
    internal fun getVenueSerialsForEventTypes(favoriteEventTypeSerials: Set<Long>): Set<Long> {
        val venueSerials = mutableSetOf<Long>()
        // An empty input returns an empty set without touching the database.
        if (favoriteEventTypeSerials.isNotEmpty()) {
            // For example, {10, 11} becomes "10,11" inside the IN clause built by
            // getVenueSerialsForEventTypesQuery.
            val serialString = favoriteEventTypeSerials.joinToString(",")
            scheduleDb?.let {
                try {
                    if (!it.isOpen) {
                        Log.w("DefaultMapRegionLocalDataSource", "Couldn't get Venue serials for Event Types.")
                        return venueSerials
                    }
                    it.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        cursor = it.query(getVenueSerialsForEventTypesQuery(serialString))
                        val columnIndex = cursor.getColumnIndex("venue_ref")
                        if (columnIndex != -1) {
                            while (cursor.moveToNext()) {
                                venueSerials.add(cursor.getLong(columnIndex))
                            }
                        }
                        // The set is filled row by row, so after an SQLiteException the rows read
                        // before the failure are still returned.
                        it.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        // No rethrow: the code falls through to return whatever was collected.
                        com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                    } finally {
                        it.endTransaction()
                        cursor?.safeClose()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.w("DefaultMapRegionLocalDataSource", "Couldn't get Venue serials for Event Types.")
                }
            }
        }
        return venueSerials
    }

    private fun getVenueSerialsForEventTypesQuery(eventTypeSerialsString: String): SqlQuery {
        // Returns venue_ref for each listed event type. Several event types sharing a venue give
        // repeated values, which the caller's set collapses.
        return SqlQuery.Builder()
                .setTables("event_type")
                .setProjection(arrayOf("venue_ref"))
                .appendWhere("event_type.serial IN ($eventTypeSerialsString)")
                .build()
    }

    /**
     * Keeps the favorites that no event_type row points to. If the linkage query fails, its set is
     * empty and every favorite is kept. An empty input always gives an empty result, whatever the
     * query returns.
     */
    internal fun getFavoritedVenuesWithNoLinkage(favoriteVenueSerials: Set<Long>): Set<Long> {
        // Runs one query for the whole set instead of one per venue.
        val venuesWithLinkage = getLinkedVenues(favoriteVenueSerials)
        return favoriteVenueSerials
                .filter { venueSerial -> venueSerial !in venuesWithLinkage }
                .toSet()
    }

    private fun getLinkedVenues(venueSerials: Set<Long>): Set<Long> {
        // The venue serials are joined into the IN list used against event_type.venue_ref.
        val eventTypeSerialsString = venueSerials.joinToString(",")
        val venuesWithLinkage = mutableSetOf<Long>()
        try {
            scheduleDb?.let {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
                    return venuesWithLinkage
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(getEventTypeRefFromVenueSerialsQuery(eventTypeSerialsString))
                    // Unlike the other readers, a missing column throws IllegalArgumentException.
                    // The finally block ends the transaction, and the outer catch logs it and
                    // returns an empty set.
                    val serialColumn = cursor.getColumnIndexOrThrow("venue_ref")
                    while (cursor.moveToNext()) {
                        // The same venue can appear once per linked event type; the set keeps one
                        // copy.
                        venuesWithLinkage.add(cursor.getLong(serialColumn))
                    }
                    it.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } ?: Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w("DefaultMapRegionLocalDataSource", "Couldn't get favorite Event serials.")
        }

        return venuesWithLinkage
    }

    private fun getEventTypeRefFromVenueSerialsQuery(venueSerialsString: String): SqlQuery {
        return SqlQuery.Builder()
                .setTables("event_type")
                .setProjection(arrayOf("venue_ref"))
                .appendWhere("venue_ref IN ($venueSerialsString)")
                .build()
    }

    /**
     * Retrieves all venues by their serial values.
     *
     * @param finalVenueSerials Set of venue serial.
     * @return List of venue data objects.  List is empty if no data could be
     * retrieved via the serial values.
     */
    internal fun retrieveVenues(finalVenueSerials: Set<Long>): List<MapDataSourceDTO.Venue> {
        // Venues are appended in cursor order, not in the order of the input set.
        val venues = mutableListOf<MapDataSourceDTO.Venue>()
        // An empty set returns an empty list and never builds the "in ()" query.
        if (finalVenueSerials.isNotEmpty()) {
            scheduleDb?.let {
                try {
                    if (!it.isOpen) {
                        Log.w("DefaultMapRegionLocalDataSource", "Schedule database is not open for query")
                        return venues
                    }
                    // Records which requested serials produced a DTO, so the finally block can
                    // report the rest.
                    val foundSerials = mutableSetOf<Long>()
                    it.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        // All venues are fetched in one query through the IN list built by
                        // buildVenueFromSerialQuery.
                        cursor = it.query(buildVenueFromSerialQuery(finalVenueSerials))

                        // A transformer IllegalArgumentException skips only that venue; the
                        // loop continues and the transaction still commits.
                        cursor.let {
                            // Inside this let, it is the cursor; after the block, it again refers
                            // to the database.
                            val serialColumnIndex = it.getColumnIndex("serial")
                            if (serialColumnIndex != -1) {
                                while (it.moveToNext()) {
                                    // The serial is read before the transformer runs, so the
                                    // transformer receives it alongside the cursor row.
                                    val venueSerial = it.getLong(serialColumnIndex)
                                    try {
                                        transformer.toVenueDTO(it, venueSerial)
                                                .let { venue -> venues.add(venue) }
                                        // Added only after a successful transform, so a skipped
                                        // venue still counts as unmapped.
                                        foundSerials.add(venueSerial)
                                    } catch (e: IllegalArgumentException) {
                                        Log.w("DefaultMapRegionLocalDataSource", "Error transforming venue for serial")
                                    }
                                }
                            }
                        }
                        // it refers to the database here, so the transaction commits even if some
                        // venues were skipped.
                        it.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                    } finally {
                        it.endTransaction()
                        cursor?.safeClose()
                        // This runs on every path, including after an SQLiteException. For
                        // example, a request for {1, 5} that returns only row 1 logs [5].
                        val unmappedVenueSerials = finalVenueSerials.minus(foundSerials)
                        if (unmappedVenueSerials.isNotEmpty()) {
                            Log.w("DefaultMapRegionLocalDataSource", "No venue found for serials: $unmappedVenueSerials")
                        }
                    }
                } catch (e: Exception) {
                    // Failures outside the inner catch, such as from beginTransaction, land here
                    // and leave the list empty or partly filled.
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.w("DefaultMapRegionLocalDataSource", "Schedule database is not open for query")
                }
            }
        }
        return venues
    }

    /**
     * Queries the database for a venue by its serial value.
     *
     * @param venueSerial   The venue serial value.
     * @return Venue object data.
     */
    override suspend fun getVenueWithVenueSerial(venueSerial: Long): Result<MapDataSourceDTO.Venue, ErrorType.Local> {
        // Every failure path returns VENUE_NOT_FOUND: missing or closed database, no row,
        // SQLiteException, or any other exception.
        try {
            scheduleDb?.let {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "No Venue found with given arguments")
                    return Result.Error(ErrorType.Local.VENUE_NOT_FOUND)
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    // Reuses the IN-list query with a single serial.
                    cursor = it.query(buildVenueFromSerialQuery(setOf(venueSerial)))

                    // Only the first row is transformed. A transformer exception is not caught by
                    // the inner catch; it ends the transaction in finally and reaches the outer
                    // catch, which returns VENUE_NOT_FOUND.
                    val result: Result<MapDataSourceDTO.Venue, ErrorType.Local> = if (cursor.moveToFirst()) {
                        Result.Success(transformer.toVenueDTO(cursor, venueSerial))
                    } else {
                        Log.w("DefaultMapRegionLocalDataSource", "Venue not found for serial: $venueSerial")
                        Result.Error(ErrorType.Local.VENUE_NOT_FOUND)
                    }
                    it.setTransactionSuccessful()
                    return result
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                    return Result.Error(ErrorType.Local.VENUE_NOT_FOUND)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } ?: Log.w("DefaultMapRegionLocalDataSource", "No Venue found with given arguments")
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w("DefaultMapRegionLocalDataSource", "No Venue found with given arguments")
        }
        return Result.Error(ErrorType.Local.VENUE_NOT_FOUND)
    }

    /**
     * Returns null when the database is missing or closed, when no venue has this original serial,
     * when the serial column is NULL, or when any exception is thrown.
     */
    override suspend fun getVenueWithOriginalSerial(venueOriginalSerial: String): MapDataSourceDTO.Venue? {
        scheduleDb?.let {
            try {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
                    return null
                }

                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildVenueFromOriginalSerialQuery(venueOriginalSerial))

                    val venueDTO: MapDataSourceDTO.Venue? = cursor.let { venueCursor ->
                        val venueSerial = if (venueCursor.moveToFirst()) venueCursor.getLongOrNull(0) else null
                        venueSerial?.let { serial ->
                            transformer.toVenueDTO(venueCursor, serial, getIndexSerialsForVenue(serial))
                        }
                    }

                    if (venueDTO == null) {
                        Log.w("DefaultMapRegionLocalDataSource",
                              "Venue not found for original serial: $venueOriginalSerial")
                    }

                    it.setTransactionSuccessful()
                    return venueDTO
                } catch (e: SQLiteException) {
                    // No return in this catch: the code leaves the try and reaches the final
                    // return null.
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
            }
        }
        return null
    }

    override suspend fun getVenueWithSessionSerial(sessionSerial: String): MapDataSourceDTO.Venue? {
        // Two steps: find the venue serial from the event row, then load the venue.
        val venueSerial = getVenueSerialWithSessionSerial(sessionSerial) ?: return null

        // Any Result.Error turns into null, so callers cannot tell "not found" from a database
        // failure.
        return (getVenueWithVenueSerial(venueSerial) as? Result.Success)?.data
    }

    private suspend fun getVenueSerialWithSessionSerial(sessionSerial: String): Long? {
        scheduleDb?.let {
            try {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
                    return null
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildVenueSerialFromSessionSerialQuery(sessionSerial))

                    // Only the first event row is used; a NULL venue column gives null.
                    val venueSerial = if (cursor.moveToFirst()) {
                        cursor.getLongOrNull(0)
                    } else null
                    it.setTransactionSuccessful()
                    return venueSerial
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
            }
        }
        return null
    }

    override suspend fun getVenueWithEntitySerial(entitySerial: String): MapDataSourceDTO.Venue? {
        // Same two-step lookup as getVenueWithSessionSerial, starting from an event_type row.
        val venueSerial = getVenueFromEntitySerial(entitySerial) ?: return null

        return (getVenueWithVenueSerial(venueSerial) as? Result.Success)?.data
    }

    private suspend fun getVenueFromEntitySerial(entitySerial: String): Long? {
        scheduleDb?.let {
            try {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
                    return null
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildVenueSerialFromEntitySerialQuery(entitySerial))

                    // Only the first event_type row is used; a NULL venue_ref gives null.
                    val venueSerial = if (cursor.moveToFirst()) {
                        cursor.getLongOrNull(0)
                    } else null
                    it.setTransactionSuccessful()
                    return venueSerial
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.w("DefaultMapRegionLocalDataSource", "Database is not open for query")
            }
        }
        return null
    }

    /**
     * Returns the serials of every event_type that points to the venue. Any failure returns the
     * serials collected so far, or an empty set.
     */
    private fun getIndexSerialsForVenue(venueSerial: Long): Set<Long> {
        val indexSerials = mutableSetOf<Long>()
        scheduleDb?.let {
            try {
                if (!it.isOpen) {
                    Log.w("DefaultMapRegionLocalDataSource", "Schedule database is not open for query")
                    return indexSerials
                }
                it.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = it.query(buildLinkedIndexFromVenueSerialQuery(venueSerial))

                    // The column is checked by name but read by position. This works because the
                    // query selects only serial, which makes it column 0.
                    if (cursor.getColumnIndex("serial") != -1) {
                        while (cursor.moveToNext()) {
                            // NULL serials are skipped instead of being added.
                            cursor.getLongOrNull(0)?.let { serial -> indexSerials.add(serial) }
                        }
                    } else {
                        Log.w("DefaultMapRegionLocalDataSource",
                              "Column not found for venue serial: $venueSerial")
                    }
                    it.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    com.selbero.azimov.util.Log.e(it.toString(), "SQLException:  " + e.message)
                } finally {
                    it.endTransaction()
                    cursor?.safeClose()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.w("DefaultMapRegionLocalDataSource", "Schedule database is not open for query")
            }
        }
        return indexSerials
    }
}
