/*
 * Stores attendee journey activities, their per-list links and activity statuses in a SQLCipher
 * database, and tracks when each list's cached copy expires. The database arrives asynchronously
 * from an observable and is held in a field. Every data method first calls prepareDatabase to
 * create any missing table, then works on a local copy of that field. Reads build a query through
 * the SQL builder, run it in a transaction and map the cursor to DTOs, giving Success or NotFound.
 * Writes run in one transaction per call, and a successful list save moves that list's expiry
 * timestamp forward in prefs under a key built from the event code and list id.
 */
package com.pritelor.library.feature.discover.data.local.attendeejourney

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.library.feature.discover.config.AttendeeJourneyChecklistConfig
import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyActivityLinksTable
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyActivityStatusLinksTable
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyActivityTable
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyChecklistSQLBuilder
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusDTO
import com.pritelor.library.feature.discover.util.transformDate
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.SqliteDB
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * config supplies the refresh interval, appInfoProvider the event code used in cache keys, and
 * prefs holds the per-list expiry timestamps.
 */
class DefaultAttendeeJourneyLocalSource(
    private val config: AttendeeJourneyChecklistConfig,
    databaseObservable: Observable<SQLiteDatabase>,
    private val sqlBuilder: AttendeeJourneyChecklistSQLBuilder,
    private val appInfoProvider: AppInfoProvider,
    private val prefs: Prefs
) : AttendeeJourneyLocalSource {

    companion object {
        const val TAG = "DefaultAttendeeJourneyLocalSource"
    }

    /**
     * Null until the observable first emits. While it is null, every read returns NotFound and
     * every write does nothing. Each later emission replaces it.
     */
    private var database: SQLiteDatabase? = null

    init {
        databaseObservable.subscribeOn(Schedulers.io())
            .subscribe { database = it }
    }

    /**
     * count and listId go unchanged to the builder. A null or closed database, or any exception,
     * gives NotFound. A query that runs gives Success, even when the list is empty.
     */
    override suspend fun getAttendeeJourneyActivities(
        count: Int?,
        listId: String?
    ): Response<List<AttendeeJourneyActivityDTO>> {
        prepareDatabase()
        // Copied into a local so that the open check and every call below use one instance, even
        // if a new emission replaces the field meanwhile.
        val db = this.database
        var cursor: Cursor? = null
        var response: List<AttendeeJourneyActivityDTO> = listOf()

        try {
            if (db != null && db.isOpen) {
                db.beginTransaction()

                // A SQLiteException is logged here and rethrown. The transaction is then not
                // marked successful, and the call returns NotFound through the outer catch.
                try {
                    val query = sqlBuilder.buildGetActivitiesQuery(count, listId)
                    cursor = db.query(query)
                    // toDTO must read every row here, because the cursor is closed in the finally
                    // block below.
                    response = sqlBuilder.toDTO(cursor)
                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(db.toString(), "SQLException:  ${e.message}")
                    throw e
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it
                    // rolls back. The cursor is closed afterwards in either case.
                    db.endTransaction()
                    cursor?.safeClose()
                }

                return Response.Success(response)
            } else {
                Log.w(TAG, "getWithQuery: Database is not open.")
                return Response.NotFound
            }
        } catch (e: Exception) {
            // Catches the rethrown SQLiteException and any other failure, such as one from
            // beginTransaction. Control then falls through to the NotFound return below.
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
        Log.w(TAG, "getWithQuery: Database is not open.")
        return Response.NotFound
    }

    /**
     * Replaces the stored membership of listId with exactly the given activities. The list's old
     * links are deleted first, then each activity row is upserted and linked. Activity rows
     * themselves are never deleted here, so an activity dropped from this list stays in the
     * activity table.
     */
    override suspend fun saveActivitiesList(
        activitiesList: List<AttendeeJourneyActivityDTO>,
        listId: String?
    ) {
        prepareDatabase()
        val db = this.database
        try {
            if (db != null && db.isOpen) {
                db.beginTransaction()

                try {
                    val whereClause =
                        "${AttendeeJourneyActivityLinksTable.WHERE_LINK_LIST_ID} ?"
                    db.delete(
                        "local_discover_attendee_journey_activity_links_v2",
                        whereClause,
                        arrayOf(listId)
                    )

                    // Each activity is written twice: once as its full row with replace, which
                    // overwrites any existing row that clashes on a unique key, and once as an
                    // activity_id/list_id link.
                    activitiesList.forEach { activity ->
                        db.replace(
                            "local_discover_attendee_journey_activity_v1",
                            null,
                            activity.toContentValues()
                        )
                        // With CONFLICT_REPLACE, a link that clashes with an existing row on a
                        // unique key replaces that row instead of failing the whole transaction.
                        db.insertWithOnConflict(
                            "local_discover_attendee_journey_activity_links_v2",
                            null,
                            activity.toContentValues(listId),
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                    }
                    // Reached only if the delete and every write succeeded. An exception before
                    // this point leaves all of them rolled back by endTransaction.
                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(db.toString(), "SQLException:  ${e.message}")
                    throw e
                } finally {
                    db.endTransaction()
                }
                // A SQLiteException is rethrown above, so this runs only when the transaction
                // was not rolled back.
                updateCacheExpire(listId)

            } else {
                Log.w(TAG, "save: Database is not open.")
            }
        } catch (e: Exception) {
            // Also catches the rethrown SQLiteException, so a failed save returns normally to the
            // caller.
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "save: Database is not open.")
        }
    }

    /**
     * Follows the same flow as getAttendeeJourneyActivities, but uses the builder's pending-status
     * query and its status mapper.
     */
    override suspend fun getUnsyncedActivityStatuses(): Response<List<AttendeeJourneyActivityStatusDTO>> {
        prepareDatabase()
        val db = this.database
        var cursor: Cursor? = null
        var response: List<AttendeeJourneyActivityStatusDTO> = listOf()

        try {
            if (db != null && db.isOpen) {
                db.beginTransaction()
                try {
                    val query = sqlBuilder.buildGetPendingStatusesQuery()
                    cursor = db.query(query)
                    response = sqlBuilder.toStatusDTO(cursor)

                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(db.toString(), "SQLException:  ${e.message}")
                    throw e
                } finally {
                    db.endTransaction()
                    cursor?.safeClose()
                }

                return Response.Success(response)
            } else {
                Log.w(TAG, "getWithQuery: Database is not open.")
                return Response.NotFound
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
        Log.w(TAG, "getWithQuery: Database is not open.")
        return Response.NotFound
    }

    /**
     * Upserts one status row per DTO, with is_synced stored as 1 or 0 from synced. An empty list
     * commits an empty transaction.
     */
    override suspend fun updateLocalStatusForActivities(
        activityStatusList: List<AttendeeJourneyActivityStatusDTO>,
        synced: Boolean
    ) {
        prepareDatabase()
        val db = this.database

        try {
            if (db != null && db.isOpen) {
                db.beginTransaction()
                try {
                    activityStatusList.forEach { activityStatus ->
                        db.insertWithOnConflict(
                            "local_discover_attendee_journey_activity_status_links_v1",
                            null,
                            activityStatus.toContentValues(synced),
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                    }
                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    // Unlike the other methods, this one logs the exception without rethrowing it.
                    // The transaction still ends without the success mark, so every status write
                    // of this call is rolled back and the method returns normally.
                    Log.e(db.toString(), "SQLException:  ${e.message}")
                } finally {
                    db.endTransaction()
                }
            } else {
                Log.w(TAG, "update status: Database is not open.")
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "update status: Database is not open.")
        }
    }

    override suspend fun getAttendeeJourneyActivity(activityId: String?): Response<List<AttendeeJourneyActivityDTO>> {
        return getWithQuery(sqlBuilder.buildActivityQuery(activityId))
    }

    /**
     * Runs a query built by the caller and maps its rows with toDTO. Its result rules match
     * getAttendeeJourneyActivities.
     */
    private suspend fun getWithQuery(sqlQuery: SqlQuery): Response<List<AttendeeJourneyActivityDTO>> {
        prepareDatabase()
        val db = this.database

        var response: List<AttendeeJourneyActivityDTO> = listOf()
        var cursor: Cursor? = null

        try {
            if (db != null && db.isOpen) {

                db.beginTransaction()
                try {
                    val query = sqlQuery
                    cursor = db.query(query)
                    response = sqlBuilder.toDTO(cursor)

                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(db.toString(), "SQLException:  ${e.message}")
                    throw e
                } finally {
                    db.endTransaction()
                    cursor?.safeClose()
                }

                return Response.Success(response)
            } else {
                Log.w(TAG, "getWithQuery: Database is not open.")
                return Response.NotFound
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)

        }
        Log.w(TAG, "getWithQuery: Database is not open.")
        return Response.NotFound
    }

    // Creates the local tables on first use if they are missing.
    private suspend fun prepareDatabase() {
        val db = this.database
        // Each check reads the schema afresh on every call, so a table that was dropped meanwhile
        // is recreated. A null or closed database is skipped silently, and the caller then makes
        // its own open check.
        try {
            if (db != null && db.isOpen) {
                val sqliteDb = SqliteDB(db)
                if (!SqliteDB.tableExistNoCache(
                        sqliteDb,
                        "local_discover_attendee_journey_activity_v1"
                    )
                ) {
                    db.execSQL(AttendeeJourneyActivityTable.CREATE_SQL)
                }
                if (!SqliteDB.tableExistNoCache(
                        sqliteDb,
                        "local_discover_attendee_journey_activity_links_v2"
                    )
                ) {
                    db.execSQL(AttendeeJourneyActivityLinksTable.CREATE_SQL)
                }
                if (!SqliteDB.tableExistNoCache(
                        sqliteDb,
                        "local_discover_attendee_journey_activity_status_links_v1"
                    )
                ) {
                    db.execSQL(AttendeeJourneyActivityStatusLinksTable.CREATE_SQL)
                }
            }
        } catch (e: Exception) {
            // A failed check or create is only logged. A later query on the missing table then
            // fails inside the caller's own catch.
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
    }

    /**
     * Columns of the activity table. A null action stores empty strings in both action columns
     * rather than nulls.
     */
    private fun AttendeeJourneyActivityDTO.toContentValues() = ContentValues().apply {
        put("id", id)
        put("title", title)
        put("subtitle", subtitle)
        put("sort_order", sortOrder)
        put("start_time", startTime.transformDate())
        put("stop_time", stopTime.transformDate())
        put("description", description)
        put("picture_url", pictureUrl)
        put("action_title", action?.title.orEmpty())
        put("action_link", action?.link.orEmpty())
    }

    /**
     * A link row that ties one activity to listId. A null listId is stored as is.
     */
    private fun AttendeeJourneyActivityDTO.toContentValues(listId: String?) = ContentValues().apply {
        put("activity_id", id)
        put("list_id", listId)
    }

    /**
     * is_synced holds 1 or 0 because the column value is written as an integer.
     */
    private fun AttendeeJourneyActivityStatusDTO.toContentValues(synced: Boolean): ContentValues {
        return ContentValues().apply {
            put("activity_id", activityId)
            put("status", status)
            put("is_synced", if (synced) 1 else 0)
        }
    }

    /**
     * Returns an empty string when listId is null or empty, or when the app has no event code.
     * Callers treat the empty string as meaning there is no cache key.
     */
    private fun getCacheId(listId: String?): String {
        if (listId.isNullOrEmpty()) {
            return ""
        }
        val eventCode = appInfoProvider.getAppInfo().eventCode
        // The key is scoped by event code and list, so each event keeps its own timestamp per
        // list. For example, event "abc" and list "x" give
        // "com.pritelor.discover.cache.timestamp.abc.x".
        val cacheId = if (eventCode != null) "com.pritelor.discover.cache.timestamp.$eventCode.$listId" else null
        return cacheId.orEmpty()
    }

    /**
     * The stored value is an expiry time, not the save time. With a 60_000 ms interval and a save
     * at 1_000, the key holds 61_000, so the list is fresh at 60_999 and expired at 61_000. A
     * missing key reads as 0 and counts as expired, and an empty key always gives true.
     */
    override fun isCacheExpired(listId: String?): Boolean {
        val id = getCacheId(listId)
        return if (id.isNotEmpty()) System.currentTimeMillis() >= prefs.get(id, 0L) else true
    }

    /**
     * With an empty key nothing is stored, so isCacheExpired keeps returning true for that list.
     */
    override fun updateCacheExpire(listId: String?) {
        val id = getCacheId(listId)
        if (id.isNotEmpty()) {
            prefs.put(
                id,
                System.currentTimeMillis() + config.refreshIntervalMilliseconds()
            )
        }
    }
}
