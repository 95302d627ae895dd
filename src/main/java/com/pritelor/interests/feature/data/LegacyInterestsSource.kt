/*
 * Reads and writes the favorite ("interest") state of sessions, attendees, venues and index
 * entries, using the legacy favorite helpers and two SQLCipher databases. getAllInterests collects
 * every active favorite of the four kinds and marks each one Interested. getInterests groups the
 * requested identifiers by type string. Session-like types are resolved in batches by joining
 * favorite rows from the user database with the favoritable flag from the schedule database. Other
 * types are resolved one at a time through getInterest. setInterest writes back through the
 * favorite manager for events and through the data object otherwise, and getSessionType reads the
 * type tables of the schedule database to classify a session as plain, private or locked.
 */
package com.pritelor.interests.feature.data

import android.content.Context
import android.database.sqlite.SQLiteException
import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.reminders.feature.data.asDataObject
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.model.userData.AttendeeFavorites
import com.selbero.azimov.model.userData.EventFavorites
import com.selbero.azimov.model.userData.IndexFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.VenueFavorites
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.zetetic.database.sqlcipher.SQLiteDatabase

class LegacyInterestsSource(
    private val context: Context,
    private val favoriteConfig: () -> FavConfig,
    private val favoriteManager: () -> FavoriteManager,
    private val appInfoProvider: AppInfoProvider,
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
) : InterestsSource {

    /**
     * Four child coroutines read and send each favorite kind at the same time, so items from
     * different kinds can interleave in any order, and the flow completes only when all four
     * children finish. Every item is Interested because only active lists are read.
     */
    override fun getAllInterests(): Flow<Interest> = channelFlow {
        launch {
            IndexFavorites.getActiveIndexList().map { it.asObjectIdentifier() }
                .map { Interest(it, InterestStatus.Interested)  }.forEach {
                    send(it)
                }
        }
        launch {
            // The venues arrive as comma-separated serials, and toLongOrNull drops any piece that
            // is not a number, including the blank piece left by an empty string. For example,
            // "12,,x,7" yields venues 12 and 7.
            val entries = VenueFavorites.getActiveVenuesSerialCSV().split(",").mapNotNull { it.toLongOrNull() }
                .map { Venue(it).asObjectIdentifier() }

            entries.map { Interest(it, InterestStatus.Interested) }.forEach {
                send(it)
            }
        }
        launch {
            // Attendee serials are parsed the same way, so empty or malformed pieces are skipped
            // instead of failing.
            val entries = AttendeeFavorites.getActiveAttendees().split(",").mapNotNull { it.toLongOrNull() }
                .map { Attendee(it).asObjectIdentifier() }

            entries.map { Interest(it, InterestStatus.Interested) }.forEach {
                send(it)
            }

        }
        launch {
            val sessions = EventFavorites.getActiveEvents()
            sessions.map { it.asObjectIdentifier() }.map { Interest(it, InterestStatus.Interested) }.forEach  {
                send(it)
            }
        }
    }

    /**
     * Each known type maps to a sequential flow for that single kind. Any other type string
     * returns null rather than an empty flow, and that includes private_session and
     * locked_session.
     */
    override fun getAllInterests(objectType: ObjectType): Flow<Interest>? = when(objectType.type) {
        "session" -> getAllSessionInterests()
        "attendee" -> getAllAttendeeInterests()
        "venue" -> getAllVenueInterests()
        "entity" -> getAllIndexInterests()
        else -> null
    }

    /**
     * The work runs only when the flow is collected, and it emits each active event in the order
     * getActiveEvents returns them.
     */
    private fun getAllSessionInterests(): Flow<Interest> {
        return flow {
            val sessions = EventFavorites.getActiveEvents()
            sessions.map { it.asObjectIdentifier() }.map { Interest(it, InterestStatus.Interested) }.forEach  {
                emit(it)
            }
        }
    }

    private fun getAllAttendeeInterests(): Flow<Interest> {
        return flow {
            val entries = AttendeeFavorites.getActiveAttendees().split(",").mapNotNull { it.toLongOrNull() }
                .map { Attendee(it).asObjectIdentifier() }

            entries.map { Interest(it, InterestStatus.Interested) }.forEach {
                emit(it)
            }
        }
    }

    private fun getAllVenueInterests(): Flow<Interest>{
        return flow {
            val entries = VenueFavorites.getActiveVenuesSerialCSV().split(",").mapNotNull { it.toLongOrNull() }
                .map { Venue(it).asObjectIdentifier() }

            entries.map { Interest(it, InterestStatus.Interested) }.forEach {
                emit(it)
            }
        }
    }

    private fun getAllIndexInterests(): Flow<Interest> {
        return flow {
            IndexFavorites.getActiveIndexList().map { it.asObjectIdentifier() }.map { Interest(it, InterestStatus.Interested) }.forEach {
                emit(it)
            }
        }
    }

    /**
     * Each of the six known type groups is resolved in its own coroutine. A type missing from the
     * map is skipped through ?., and identifiers whose type string is not one of the six are
     * silently dropped.
     */
    override fun getInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest> = channelFlow {
        val identifiersByType = objectIdentifiers.groupBy { it.objectType.type }

        launch {
            identifiersByType["session"]?.asSessionInterests("session")?.collect { send(it) }
        }
        launch {
            identifiersByType["private_session"]?.asSessionInterests("private_session")?.collect { send(it) }
        }
        launch {
            identifiersByType["locked_session"]?.asSessionInterests("locked_session")?.collect { send(it) }
        }
        launch {
            identifiersByType["attendee"]?.asInterests()?.collect { send(it) }
        }
        launch {
            identifiersByType["venue"]?.asInterests()?.collect { send(it) }
        }
        launch {
            identifiersByType["entity"]?.asInterests()?.collect { send(it) }
        }
    }

    /**
     * A non-favoritable object always resolves to CannotBeInterested, whatever its favoriteStatus.
     * Otherwise the sign of favoriteStatus decides the status. For example, -1 gives Locked, 2
     * gives Interested and 0 gives NotInterested. The result is null when the identifier does not
     * resolve to a data object.
     */
    override suspend fun getInterest(objectIdentifier: ObjectIdentifier): Interest? {

        val dataObject = objectIdentifier.asDataObject() ?: return null

        val favoriteStatus = dataObject.favoriteStatus

        return Interest(
            objectIdentifier,
            when {
                !dataObject.isFavoritable -> InterestStatus.CannotBeInterested
                favoriteStatus < 0 -> InterestStatus.Locked
                favoriteStatus > 0 -> InterestStatus.Interested
                else -> InterestStatus.NotInterested
            }
        )
    }

    /**
     * Returns true whenever the identifier resolves to a data object, regardless of what the write
     * then does, and false only when it does not resolve.
     */
    override suspend fun setInterest(interest: Interest): Boolean {

        val identifier = interest.objectIdentifier
        val dataObject = identifier.asDataObject()
        if (dataObject != null) {
            if (dataObject is Event) {
                // The event update is stamped with the current time. Its flag is 1 only for
                // Interested, so every other status, including Locked, is written as 0.
                val item = SyncFavorite(
                    Date(),
                    dataObject,
                    if (interest.status == InterestStatus.Interested) 1 else 0
                )
                favoriteManager().updateEventFavorites(item, 0, null)
            } else  {
                dataObject.setFavorite(context)
            }
            return true
        }


        return false
    }

    /**
     * Calls getInterest for each identifier in turn, and mapNotNull drops unresolvable ones, so
     * the output can be shorter than the input.
     */
    private fun List<ObjectIdentifier>.asInterests(): Flow<Interest> =
        asFlow().mapNotNull { getInterest(it) }

    /**
     * combineTransform waits until both databases have emitted, then reruns the lookup whenever
     * either one emits a new instance. LATEST backpressure keeps only the newest instance. Each
     * run first loads the active favorite rows for the app's event code, then emits one Interest
     * for each matching row in the event table. Serials missing from that table produce no
     * Interest.
     */
    private fun List<ObjectIdentifier>.asSessionInterests(type: String): Flow<Interest> =
        combineTransform(
            userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            flowOf(this)
        ) { userDb, scheduleDb, ids ->
            if (ids.isEmpty()) return@combineTransform

            // The ids are joined into a literal IN list. For example, ids 4 and 9 give "serial in
            // (4,9)", and the same list is used by both queries.
            val serials = this@asSessionInterests.joinToString(",") { it.id }

            // Holds serial to active value. Only rows with active <> 0 are stored, so a missing
            // key means the serial is not a favorite.
            val interestMap = mutableMapOf<Long, Int>()

            // FIRST GET FAVORITE STATUS
            try {
                // A null or closed database ends this run without emitting anything. A later
                // emission of a database starts a fresh run.
                if (userDb == null || !userDb.isOpen) {
                    return@combineTransform
                }
                userDb.query(
                    SqlQuery.Builder()
                        .setTables("EventFavorites")
                        .setProjection(arrayOf("serial", "active"))
                        .appendWhere("pid = ?", appInfoProvider.getAppInfo().eventCode)
                        .appendWhere(" AND ")
                        .appendWhere("active <> 0 ")
                        .appendWhere(" AND ")
                        .appendWhere("serial in ($serials)")
                        .build()
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        val serial = cursor.getLong(0)
                        val active = cursor.getInt(1)
                        interestMap[serial] = active
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading favorites aborts the whole run, so no statuses are
                // emitted without favorite data.
                Log.e("SQLiteDatabaseExtension", e.message, e)
                return@combineTransform
            }

            try {
                if (scheduleDb == null || !scheduleDb.isOpen) {
                    return@combineTransform
                }
                // THEN RESOLVE TO INTERESTS
                val objectType = ObjectType(type)
                // Reads from the schedule database, so an event's favoritable flag can apply even
                // when the user database has no row for it.
                scheduleDb.query(
                    SqlQuery.Builder()
                        .setTables("event")
                        .setProjection(arrayOf("serial", "favoritable", "details_display_type"))
                        .appendWhere("serial in ($serials)")
                        .build()
                ).use { sessionCursor ->
                    while (sessionCursor.moveToNext()) {
                        val serial = sessionCursor.getLong(0)
                        val favoritable = sessionCursor.getString(1)

                        // favoritable is compared as text against "0". Any other value, including
                        // null, counts as favoritable.
                        val status = if (favoritable == NOT_FAVORITABLE) {
                            InterestStatus.CannotBeInterested
                        } else {
                            val favoritableStatus = interestMap[serial]

                            // For example, serial 9 stored with active -1 gives Locked, and a
                            // serial absent from interestMap gives NotInterested.
                            when {
                                favoritableStatus == null -> InterestStatus.NotInterested
                                favoritableStatus > 0 -> InterestStatus.Interested
                                favoritableStatus < 0 -> InterestStatus.Locked
                                else -> InterestStatus.NotInterested
                            }
                        }

                        // The identifier is rebuilt from the requested type string and the
                        // database serial, so each result carries the group type it was requested
                        // under.
                        emit(Interest(ObjectIdentifier(objectType, serial.toString()), status))
                    }
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
            }
        }

    /**
     * Returns "session" when the database cannot be obtained or a query throws. It returns null
     * only when fewer than all three type tables exist. Otherwise it returns the type that the
     * matching rows map to.
     */
    override suspend fun getSessionType(id: Long): String? {

        val tableCount: Int
        var sessionType = "session"

        val sessionsCursorQuery = buildPrivateAndLockedSessionsQuery(id.toString())

        val db = try {
            // awaitFirst suspends until the schedule database emits. An error, or completion with
            // no value, lands in the catch and returns the default.
            scheduleDatabase.awaitFirst()
        } catch (e: Exception) {
            return sessionType
        }

        try {
            if (db == null || !db.isOpen) {
                throw SQLiteException("Database is closed or null")
            }
            // tableCount is the number of distinct table names from the typeTableNames list that
            // appear in sqlite_master.
            db.query(tableExistenceQuery()).use { cursor ->
                tableCount = cursor.count
            }

            // If any of the three type tables is absent, the session type cannot be determined,
            // which is signalled by null rather than the default.
            if (tableCount != typeTableNames.size) return null

            db.query(sessionsCursorQuery).use { cursor ->
                if (cursor.count > 0) {
                    // If an event is linked to both type names, the last row read wins, and the
                    // query sets no order.
                    while (cursor.moveToNext()) {
                        // Column 1 is type.name, following the projection order of event_id then
                        // name.
                        val name = cursor.getString(1)
                        sessionType = when (name) {
                            "Private Session" -> "private_session"
                            "Locked Session" -> "locked_session"
                            else -> "session"
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            return sessionType
        }


        return sessionType
    }

    /**
     * Its size, three, is the count that tableCount must equal, and tableExistenceQuery builds its
     * IN list from the same names.
     */
    private val typeTableNames = listOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    /**
     * The builder supplies the base select, and the join and filter text is then appended as raw
     * SQL. The id comes from a Long, so only digits are interpolated into the final condition.
     */
    private fun buildPrivateAndLockedSessionsQuery(id: String): SqlQuery {
        return SqlQuery.Builder()
            .setTables("type_event_links")
            .setProjection(arrayOf("type_event_links.event_id", "type.name"))
            .build()
            .apply {
                sqlAppend(" JOIN type ON")
                sqlAppend("type_event_links.type_id = type.id")
                sqlAppend(" JOIN type_definition ON")
                sqlAppend("type.id = type_definition.type_id")
                sqlAppend(" AND type.name IN (")
                sqlAppend("'Private Session',")
                sqlAppend("'Locked Session'")
                sqlAppend(")")
                sqlAppend(" WHERE type_definition.table_name = ('event')")
                sqlAppend(" AND type_event_links.event_id = $id")
            }
    }

    /**
     * Index and trigger rows in sqlite_master carry the tbl_name of their table, so DISTINCT keeps
     * a table with indexes from being counted more than once. For example, the IN list becomes
     * 'type', 'type_definition', 'type_event_links'.
     */
    private fun tableExistenceQuery() = SqlQuery.Builder()
        .setTables(SQLITE_MASTER)
        .setDistinct(true)
        .setProjection(arrayOf(TBL_NAME))
        .appendWhere("$TBL_NAME in (${typeTableNames.joinToString { "'$it'" }})")
        .build()

    // =============================================================================================
    // Companion
    // =============================================================================================
    companion object {
        private const val SQLITE_MASTER = "sqlite_master"
        private const val TBL_NAME = "tbl_name"
        // The favoritable column is read as text, and only the exact string "0" marks an event as
        // not favoritable.
        private const val NOT_FAVORITABLE = "0"
    }
}
