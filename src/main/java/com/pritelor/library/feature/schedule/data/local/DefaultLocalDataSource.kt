/*
 * Reads schedule data from SQLCipher databases that arrive through Rx observables and turns rows
 * into schedule models: sessions, categories, category links, data extensions, featured sessions
 * and recommended entities. Most readers convert databaseObservable to a Flowable with the LATEST
 * strategy, so each newly emitted database runs the query again and emits a fresh list. Favorites
 * also combine the user database. Before building SQL, most session readers check sqlite_master
 * for the type tables and pick either a type-aware query or a plain one. Builders assemble
 * SqlQuery text clause by clause, and mappers read fixed column positions of the shared event
 * projection. Closed databases and most failures become empty lists, and parsed date strings are
 * cached in a map shared by every reader on the instance.
 */
package com.pritelor.library.feature.schedule.data.local

import android.database.Cursor
import android.text.TextUtils

import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.core.util.queryWithExceptionHandling
import com.pritelor.library.feature.schedule.api.data.LocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.CategoryLink
import com.pritelor.library.feature.schedule.api.data.model.CategoryTopFilter
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.Entity
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.util.generateSequence
import com.pritelor.library.feature.schedule.util.getOptionalInt
import com.pritelor.library.feature.schedule.util.getOptionalString
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.model.Search
import com.selbero.azimov.model.userData.NoteFavorites
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable

import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.reactive.asFlow

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Implements LocalDataSource over two database streams. databaseObservable supplies the schedule
 * data, and userDatabase supplies the favorite serials. config decides whether the category filter
 * uses AND logic. prefs caches whether the Allowed table exists, for the favorites reader only.
 * Query builders and row mappers are protected open, so a subclass can replace the SQL or the
 * column mapping. The fixed column indexes then have to stay consistent with each other.
 */
open class DefaultLocalDataSource(
    protected open val databaseObservable: Observable<SQLiteDatabase>,
    protected open val userDatabase: Observable<SQLiteDatabase>,
    protected open val config: ScheduleConfig = DefaultScheduleConfig(),
    protected open val prefs: PrefsCache
) : LocalDataSource {

    /**
     * Cache from a raw date column string to its parsed UTC value. It is filled by Cursor.getDate
     * for every successfully parsed distinct string, it is never cleared, and all readers and
     * emissions on this instance share it. Only successful parses are stored, so a lookup hit is
     * never null.
     */
    private var dateMap: MutableMap<String, ZonedDateTime> = mutableMapOf()
    /**
     * The three tables that must all exist before the type-aware queries are used.
     * tableExistenceQuery quotes these names by default, and callers compare the returned row
     * count with this list's size, which is three.
     */
    private val typeTableNames = listOf("type", "type_definition", "type_event_links")

    //region Queries

    protected open fun <T : Any> getListFromDb(query: SqlQuery, cursorTransform: (Cursor) -> T?): Flowable<List<T>> =
        databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            query(db, query).use { cursor ->
                cursor.generateSequence().mapNotNull(cursorTransform).toList()
            }
        }

    /**
     * Emits every visible session each time a database is emitted. When all three type tables
     * exist, buildRegularUndefinedSessionsQuery is used, so sessions linked only to other type
     * names are left out. Otherwise buildAllSessionsQuery returns every visible, non-TBA event.
     * Any exception inside the mapping becomes an empty list for that emission.
     */
    override fun getAllSessions(): Flowable<List<Session>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { db ->
                try {
                    // A closed database emits an empty list instead of querying, and the stream
                    // stays alive for the next database.
                    if (db.isOpen.not()) {
                        Log.e(TAG, "Database is closed")
                        return@map emptyList<Session>()
                    }

                    // True only when sqlite_master returns one row for each of type,
                    // type_definition and type_event_links. For example, two rows means one table
                    // is missing and the plain query is chosen.
                    val regularSessionQuery = query(
                        db, tableExistenceQuery()
                    ).use { cursor ->
                        cursor.count == typeTableNames.size
                    }

                    // sessionFromCursor returns null for rows whose start or finish date cannot be
                    // parsed, and mapNotNull drops those rows from the list.
                    query(
                        db,
                        if (regularSessionQuery) buildRegularUndefinedSessionsQuery() else buildAllSessionsQuery()
                    ).use { cursor ->
                        cursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.e(TAG, "Database is closed")
                    emptyList()
                }
            }
    }

    /**
     * Full-text style search over events. The Search helpers supply the projection, joins, WHERE,
     * LIKE and OR fragments. This method adds the Allowed visibility join and condition, binds the
     * search parameters, and runs the combined SQL. The time_display column, when it is present at
     * an index above zero, overrides the mapped session's timeDisplay.
     */
    override fun getSearchedSessions(searchStr: String, includedTypes: List<String>): Flowable<List<Session>> =
        databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            try {
                if (db.isOpen.not()) {
                    Log.e(TAG, "Database is closed")
                    return@map emptyList()
                }

                // The same three-table check as getAllSessions. Its result is passed to each
                // Search helper so that they can include or omit type-related SQL.
                val typesTableExists = query(
                    db,
                    tableExistenceQuery()
                ).use { cursor ->
                    cursor.count == typeTableNames.size
                }
                // Escape single quotes and split on spaces, dropping trailing empty words
                val delimitedWords = searchStr.replace(Regex("'"), "''").split(Regex(" "))
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                // The extra select, join and where fragments depend on typesTableExists. The null
                // arguments and includedTypes are passed through unchanged to the Search helpers.
                val extraProjection = Search.getExtraSelectEvent(typesTableExists)
                val extraJoins = Search.getExtraJoinEvent(null, typesTableExists)
                val extraWhere = Search.getExtraWhereEvent(null, includedTypes.toTypedArray(), typesTableExists)
                val queryLike = Search.getQueryLike(delimitedWords)
                val queryOR = Search.getQueryOr(delimitedWords)
                // A non-empty extra projection gets a trailing comma before it is handed to
                // getSQLString. Empty results from the helpers are normalized to empty strings.
                val projection = if (!TextUtils.isEmpty(extraProjection)) "$extraProjection," else ""
                val join = if (!TextUtils.isEmpty(extraJoins)) extraJoins else ""
                val where = if (!TextUtils.isEmpty(extraWhere)) extraWhere else ""
                // The Allowed join is appended after the helper joins, and it matches only Allowed
                // rows whose type is 'event'. Events with no such row still appear, with NULL
                // Allowed columns.
                val joinText = "$join LEFT JOIN Allowed ON Allowed.id = event.serial AND Allowed.type = 'event'"
                // Keeps events whose Allowed value differs from AllowedTable.INVISIBLE_VAL and
                // keeps events with no Allowed row. The helper WHERE text is joined to this
                // condition with AND.
                val whereText = "$where AND " +
                    "(Allowed.allowed != ${AllowedTable.INVISIBLE_VAL} " +
                    "OR Allowed.allowed IS NULL)"
                // The bound parameters come from the raw searchStr, not from the quote-escaped
                // words. They are appended as SQL arguments in the order Search.getSQLParams
                // returns them.
                val argsArray = Search.getSQLParams(searchStr)
                // Positional arguments to getSQLString: the table, projection, joins, where and an
                // empty fragment, then the LIKE and OR fragments. The last argument yields GROUP
                // BY event.serial, so each event appears once even when the joins multiply its
                // rows.
                val sql = Search.getSQLString(
                    "event",
                    projection,
                    joinText,
                    whereText,
                    "",
                    queryLike,
                    queryOR,
                    if (!TextUtils.isEmpty("event.serial")) {
                        " GROUP BY event.serial"
                    } else {
                        ""
                    }
                )
                // SqlQuery.apply binds every parameter in order onto the built query before it
                // runs.
                val query = SqlQuery(sql).apply {
                    argsArray.forEach { this.sqlArgsAppend(it) }
                }

                return@map query(db, query).use { cursor ->
                    if (cursor.isClosed) {
                        Log.e(TAG, "Cursor is closed while performing search query")
                        return@map emptyList()
                    }
                    val eventList = cursor.generateSequence().mapNotNull { c ->
                        val session = sessionFromCursor(c)
                        // getColumnIndex gives -1 when the column is absent, and then the session
                        // keeps the timeDisplay read from column 10. Only an index above zero
                        // replaces it with this column's text.
                        val timeDisplayIndex = cursor.getColumnIndex("time_display")
                        if (timeDisplayIndex > 0) {
                            val timeDisplayString = cursor.getString(timeDisplayIndex)
                            session?.copy(timeDisplay = timeDisplayString)
                        } else {
                            session
                        }
                    }.toList()
                    return@map eventList
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.e(TAG, "Database is closed")
                emptyList()
            }
        }

    /**
     * Combines the user database, which holds the favorite serials, with the schedule database,
     * which holds the sessions. Kotlin's combine emits after both flows have produced a value and
     * again whenever either one emits. For each pair, the method reads the active favorite serials
     * for eventCode, then loads those events filtered by includedTypes and, when the Allowed table
     * exists, by visibility.
     */
    override fun getFavoriteSessions(eventCode: String?, includedTypes: List<String>): Flow<List<Session>> {
        val userFlow = userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
        val sessionFlow = databaseObservable.toFlowable(BackpressureStrategy.LATEST).asFlow()
        return userFlow.combine(sessionFlow) { userDb, sessionDb ->
            try {
                // Both databases must be open. If either is closed, that combination emits an
                // empty list.
                if (userDb.isOpen.not() || sessionDb.isOpen.not()) {
                    Log.d(TAG, "Database is closed")
                    return@combine emptyList()
                }
                val favoriteIds = mutableSetOf<Long>()
                // Collects the serials from column 0 into a set, so duplicate favorites collapse.
                // The loop also stops if the user database closes while rows are being read.
                query(userDb, buildAllActiveSessionSerialsQuery(eventCode = eventCode)).use { cursor ->
                    while (userDb.isOpen && cursor.moveToNext()) {
                        favoriteIds.add(cursor.getLong(0))
                    }
                }
                // When the pref already exists, its stored value is used.
                var typesTableExists = false
                // The existence check against sqlite_master runs only while the pref is absent.
                // After the first result is stored, every later emission reuses that value, even
                // for a different schedule database.
                if (prefs.contains("tableExists_Allowed")) {
                    typesTableExists = prefs.get("tableExists_Allowed", false)
                } else {
                    typesTableExists = query(
                        sessionDb,
                        tableExistenceQuery("'Allowed'")
                    ).use { cursor ->
                        cursor.count > 0
                    }
                    prefs.put("tableExists_Allowed", typesTableExists)
                }
                // The favorite serials are inlined as bare numbers. The allowedExist flag decides
                // whether the Allowed join and the visibility filter are added.
                return@combine query(
                    sessionDb,
                    buildFavoriteSessionsQuery(
                        serialList = favoriteIds.toList(),
                        types = includedTypes,
                        allowedExist = typesTableExists
                    )
                ).use { sessionCursor ->
                    sessionCursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                Log.d(TAG, "Database is closed")
                emptyList()
            }
        }.onCompletion {
            // onCompletion only logs. A non-null cause means the flow ended with an error, and the
            // following catch turns that error into an empty emission.
            if (it != null) {
                Log.e(TAG, it.message, it)
            }
        }.catch {
            // Any exception that escapes the upstream flow ends it with one last empty list
            // instead of propagating to the collector.
            emit(emptyList())
        }
    }

    /**
     * Emits sessions that have active notes, recomputed for each emitted database. flatMap runs
     * the work inside Flowable.fromCallable, so each emission produces a one-item inner Flowable
     * that is merged into the output.
     */
    override fun getSessionsWithNotes(includedTypes: List<String>): Flowable<List<Session>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).flatMap { db ->
            Flowable.fromCallable {
                // The note serial list is read before the try block on every emission. A null
                // result reaches the non-null assertion inside the try, and the caught exception
                // produces an empty list.
                val noteCSV = NoteFavorites.getActiveNotesSerialCSV("event")
                try {
                    if (db.isOpen.not()) {
                        Log.e(TAG, "Database is closed")
                        return@fromCallable emptyList()
                    }
                    // Only the single 'Allowed' name is checked, so any returned row means the
                    // table exists.
                    val typesTableExists = query(
                        db,
                        tableExistenceQuery("'Allowed'")
                    ).use { cursor ->
                        cursor.count > 0
                    }
                    // The CSV text is inlined directly into the IN clause of the notes query.
                    return@fromCallable query(
                        db,
                        buildSessionsWithNotesQuery(
                            noteCSV!!,
                            includedTypes,
                            typesTableExists
                        )
                    ).use { sessionCursor ->
                        sessionCursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.e(TAG, "Database is closed")
                    emptyList()
                }
            }
        }
    }

    @Suppress("MaxLineLength")
    private fun buildSessionsWithNotesQuery(
        activeNotesSerialCSV: String,
        includedTypes: List<String>,
        typesTableExists: Boolean
    ): SqlQuery {
        // Each type is quoted with sqlLiteral. For example, the list talk and o'k becomes
        // 'talk','o''k'. An empty list becomes (''), so only events whose details_display_type
        // equals the empty string match.
        val typesCSV = includedTypes.ifEmpty { listOf("") }.joinToString(",") { sqlLiteral(it) }
        // The allowed column is projected only when the Allowed table was found. The row mappers
        // read fixed indexes 0 to 10, so an extra trailing column does not shift them.
        val projection = EventTable.AllEvents.PROJECTION.plus(
            if (typesTableExists) listOf("allowed") else emptyList<String>()
        )
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setProjection(projection)
            .build().apply {
                sqlAppend(" LEFT JOIN venue ON event.venue = venue.serial ")
                sqlAppend("LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial ")
                // The type = 'event' test sits in the join's ON clause. Events without a matching
                // Allowed row therefore survive the join with NULL allowed and pass the IS NULL
                // branch below.
                sqlAppend("LEFT JOIN Allowed ON id = event.serial AND type = 'event' ")
                sqlAppend("WHERE 1 ")
                // The WHERE 1 clause lets every later condition start with AND.
                sqlAppend("AND event.serial IN ($activeNotesSerialCSV) ")
                sqlAppend("AND event.details_display_type IN ($typesCSV) ")
                sqlAppend("AND (allowed != 2 OR allowed IS NULL) ")
                sqlAppend("GROUP BY event.serial ")
                sqlAppend("ORDER BY event.time_start, event.name ")
            }
    }

    /**
     * Loads favorite events by serial. The venue is joined twice, the second time as main_parent
     * through venue_main_ref. Results are grouped to one row per event serial and ordered by start
     * time, then name.
     */
    protected open fun buildFavoriteSessionsQuery(
        serialList: List<Long>,
        types: List<String>,
        allowedExist: Boolean
    ): SqlQuery = SqlQuery.Builder()
        .setTables("event")
        .setProjection(EventTable.AllEvents.PROJECTION.plus(if (allowedExist) listOf("allowed") else emptyList<String>()))
        .build().apply {
            sqlAppend(" LEFT JOIN venue ON")
            sqlAppend(" event.venue = venue.serial")
            sqlAppend(" LEFT JOIN venue AS main_parent ON")
            sqlAppend(" venue.venue_main_ref = main_parent.serial ")
            // Only when Allowed exists is it joined. The event serial is cast to TEXT so that the
            // comparison with Allowed.id is made as text.
            if (allowedExist) {
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST (event.serial as TEXT) =")
                sqlAppend(" Allowed.id")
            }
            sqlAppend(" WHERE event.serial IN")
            // The serials are Long values joined with commas and inlined without quotes. For
            // example, the serials 12 and 40 produce (12,40).
            sqlAppend(" (${serialList.joinToString(",")})")
            // An empty types list adds no type condition, so favorites of every display type are
            // returned.
            if (types.isNotEmpty()) {
                sqlAppend(" AND event.details_display_type IN")
                sqlAppend(" (${types.joinToString(",") { sqlLiteral(it) }})")
            }
            // This visibility condition is added only together with the join it refers to. It also
            // keeps events that have no Allowed row.
            if (allowedExist) {
                sqlAppend(" AND (Allowed.allowed != 2")
                sqlAppend(" OR Allowed.allowed IS NULL)")
            }
            sqlAppend(" GROUP BY event.serial")
            sqlAppend(" ORDER BY event.time_start,")
            sqlAppend(" event.name")
        }

    /**
     * Selects the serial of each EventFavorites row for the given pid with a non-zero active flag.
     * The pid is bound as a parameter rather than inlined, and a null eventCode is bound as the
     * empty string.
     */
    protected open fun buildAllActiveSessionSerialsQuery(eventCode: String?): SqlQuery = SqlQuery.Builder()
        .setTables("EventFavorites")
        .setProjection(arrayOf("EventFavorites.serial"))
        .appendWhere("EventFavorites.pid = ? AND EventFavorites.active <> 0")
        .build().apply {
            sqlArgsAppend(eventCode ?: "")
        }

    /**
     * Emits the sessions matching filter for each emitted database. The type-table check and
     * config decide which of the three filtered builders produces the SQL.
     */
    override fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            try {
                if (db.isOpen.not()) {
                    Log.e(TAG, "Database is closed")
                    return@map emptyList()
                }

                val regularSessionQuery = query(
                    db, tableExistenceQuery()
                ).use { cursor ->
                    cursor.count == typeTableNames.size
                }

                // AND category logic needs all three type tables, the config flag and at least one
                // category id. When the type tables exist but the other conditions fail, the
                // OR-style regular query is used. Without the type tables, the plain filtered
                // query is used, and it applies no session-type restriction.
                val queryToUse = if (regularSessionQuery) {
                    if (config.useAndFilterCategoryLogic() && filter.categoryIds?.isNotEmpty() == true) {
                        buildFilteredRegularUndefinedSessionsQueryAndLogic(filter)
                    } else {
                        buildFilteredRegularUndefinedSessionsQuery(filter)
                    }
                } else {
                    buildFilteredSessionsQuery(filter)
                }

                return@map query(
                    db,
                    queryToUse
                ).use { cursor ->
                    cursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.e(TAG, "Database is closed")
                emptyList()
            }
        }
    }

    /**
     * Category rows that sessionCategoryFromCursor rejects by returning null are dropped by
     * getListFromDb's mapNotNull.
     */
    override fun getSessionCategories(): Flowable<List<Category>> =
        getListFromDb(query = buildAllSessionCategoriesQuery(), cursorTransform = ::sessionCategoryFromCursor)

    override fun getAllSessionCategoryLinks(): Flowable<List<CategoryLink>> =
        getListFromDb(query = buildAllSessionCategoriesLinksQuery(), cursorTransform = ::sessionCategoryLinkFromCursor)

    override fun getVenueCategories(): Flowable<List<Category>> =
        getListFromDb(query = buildAllVenueCategoriesQuery(), cursorTransform = ::venueCategoryFromCursor)

    override fun getAllVenueCategoryLinks(): Flowable<List<CategoryLink>> =
        getListFromDb(query = buildAllVenueCategoriesLinksQuery(), cursorTransform = ::venueCategoryLinkFromCursor)

    /**
     * Reads data_extensions values for keys and tags each value with the session's object type.
     * Ids under the size limit are pushed into the SQL. Otherwise every extension for the keys is
     * fetched, and the ids are applied afterwards in the transform. An empty ids list means no id
     * filtering at all.
     */
    override fun getDataExtensions(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>> {
        // Only the id strings are compared. The object types in ids are ignored, and duplicate ids
        // collapse in the set.
        val sessionIds = ids.map { it.id }.toSet()
        return try {
            databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
                try {
                    if (db.isOpen.not()) {
                        Log.e(TAG, "Database is closed")
                        return@map emptyList()
                    }
                    // onError supplies false, the same result as missing type tables, so the type
                    // map is then empty and every value defaults to the plain session type.
                    val sessionIdsAndTypes = db.queryWithExceptionHandling(
                        tableExistenceQuery(),
                        onError = { false },
                        transform = { cursor ->
                            cursor.count == typeTableNames.size
                        }
                    ).let { typesTableExists ->
                        if (typesTableExists) {
                            // Loads the events typed Private Session or Locked Session. The id
                            // restriction is applied in SQL only when there is a non-empty id set
                            // below QUERY_ID_SIZE_LIMIT.
                            db.queryWithExceptionHandling(
                                sqlQuery = buildSpecialSessionsQuery(
                                    listOf("Private Session", "Locked Session"),
                                    if (sessionIds.isNotEmpty() && sessionIds.size < QUERY_ID_SIZE_LIMIT) sessionIds else emptyList()
                                ),
                                onError = { emptyMap() }
                            ) { cursor ->
                                val sessionTypes = mutableMapOf<String, ObjectType>()
                                while (cursor.moveToNext()) {
                                    val id = cursor.getString(0)
                                    // When the SQL was not restricted by id, rows for sessions
                                    // outside the requested set are skipped here.
                                    if (sessionIds.isNotEmpty() && id !in sessionIds) {
                                        continue
                                    }
                                    // type.name is the last projected column, because
                                    // buildSpecialSessionsQuery appends it after the event
                                    // projection. If an event has several matching type rows, the
                                    // last one read sets its entry.
                                    sessionTypes[id] = when (cursor.getString(cursor.columnCount - 1)) {
                                        "Private Session" -> CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
                                        "Locked Session" -> CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
                                        else -> CanonicalTypes.SESSION_OBJECT_TYPE
                                    }
                                }
                                sessionTypes
                            }
                        } else {
                            emptyMap()
                        }
                    }
                    // The same size rule as above. Over 5000 ids, every extension for the keys is
                    // fetched and then filtered by id below.
                    val dataQuery =
                        if (sessionIds.isNotEmpty() && sessionIds.size < QUERY_ID_SIZE_LIMIT) {
                            buildDataExtensionsQuery(
                                keys = keys,
                                sessionIds = sessionIds
                            )
                        } else {
                            buildDataExtensionsQuery(
                                keys = keys
                            )
                        }
                    // Each extension row gets its type from sessionIdsAndTypes, and
                    // SESSION_OBJECT_TYPE is the default. The filter then keeps only requested
                    // ids, which matters in the over-limit branch where SQL did not restrict them.
                    return@map db.queryWithExceptionHandling(
                        sqlQuery = dataQuery,
                        onError = {
                            Log.e(TAG, "Database is closed")
                            emptyList()
                        },
                        transform = { cursor ->
                            cursor.generateSequence().map { extraDataFromCursor(it, sessionIdsAndTypes) }
                                .filter { sessionIds.isEmpty() || it.id in sessionIds }
                                .toList()
                        }
                    )
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.e(TAG, "Database is closed")
                    emptyList()
                }
            }.onErrorReturn { emptyList() }
        } catch (e: Exception) {
            // This outer catch only covers assembling the Flowable. Failures during emission are
            // handled by the inner catch and by onErrorReturn.
            Log.e(TAG, e.message, e)
            Flowable.just(emptyList())
        }
    }

    /**
     * Emits events typed Private Session. Without all three type tables, no event can be typed, so
     * an empty list is emitted.
     */
    override fun getPrivateSessions(): Flowable<List<Session>> {
        return try {
            databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
                try {
                    if (db.isOpen.not()) {
                        Log.e(TAG, "Database is closed")
                        return@map emptyList<Session>()
                    }
                    val typesTableExists = query(
                        db,
                        tableExistenceQuery()
                    ).use { cursor ->
                        cursor.count == typeTableNames.size
                    }
                    // The special-sessions query joins the type tables directly, so it runs only
                    // after all three have been found.
                    if (!typesTableExists) {
                        return@map emptyList()
                    }
                    return@map query(
                        db,
                        buildSpecialSessionsQuery(listOf("Private Session"))
                    ).use { sessionCursor ->
                        sessionCursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.e(TAG, "Database is closed")
                    emptyList()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            Flowable.just(emptyList())
        }
    }

    /**
     * The same flow as getPrivateSessions, selecting events typed Locked Session instead.
     */
    override fun getLockedSessions(): Flowable<List<Session>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            try {
                if (db.isOpen.not()) {
                    Log.e(TAG, "Database is closed")
                    return@map emptyList<Session>()
                }
                val typesTableExists = query(
                    db,
                    tableExistenceQuery()
                ).use { cursor ->
                    cursor.count == typeTableNames.size
                }
                if (!typesTableExists) {
                    return@map emptyList()
                }
                return@map query(
                    db,
                    buildSpecialSessionsQuery(listOf("Locked Session"))
                ).use { sessionCursor ->
                    sessionCursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.e(TAG, "Database is closed")
                emptyList()
            }
        }
    }

    /**
     * Maps event ids to ObjectIdentifier values that carry their session object type. Only ids
     * that have a row in type_event_links appear in the map, and a later row for the same id
     * overwrites an earlier one. On a query error, the onError value is an empty map.
     */
    override suspend fun getSessionObjects(ids: List<String>): Flowable<Map<String, ObjectIdentifier>> =
        databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            db.queryWithExceptionHandling(
                sqlQuery = buildSessionTypesQuery(ids),
                onError = { emptyMap<String, ObjectIdentifier>() }
            ) { cursor ->
                val sessionObjects = mutableMapOf<String, ObjectIdentifier>()
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    // Type names other than the two special ones, for example Session, map to the
                    // plain session object type.
                    val type = when (cursor.getString(1)) {
                        "Private Session" -> CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
                        "Locked Session" -> CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
                        else -> CanonicalTypes.SESSION_OBJECT_TYPE
                    }
                    sessionObjects[id] = ObjectIdentifier(type, id)
                }
                sessionObjects
            }
        }

    /**
     * Passes an empty id list, which leaves buildFeaturedSessionsQuery unrestricted, so every
     * ranked event is considered.
     */
    override fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>> =
        getFeaturedSessionsWithIds(featuredPhraseKey, listOf())

    /**
     * Runs three steps per database. First it finds ranked event serials, optionally restricted to
     * ids. Then it resolves their special types when the type tables exist. Finally it reads the
     * featuredPhraseKey extension for them. The result has one FeaturedSession per ranked serial,
     * in the order the rank query returned them, with a null value when no extension exists.
     */
    override fun getFeaturedSessionsWithIds(
        featuredPhraseKey: String,
        ids: List<ObjectIdentifier>
    ): Flowable<List<FeaturedSession>> = try {
        databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            try {
                if (db.isOpen.not()) {
                    Log.e(TAG, "Database is closed")
                    return@map emptyList()
                }
                // toSet removes duplicate serials and, as a LinkedHashSet, keeps the order of
                // first appearance.
                val sessionIds: Collection<String> = db.queryWithExceptionHandling(
                    sqlQuery = buildFeaturedSessionsQuery(ids),
                    onError = { emptyList() }
                ) { cursor ->
                    cursor.generateSequence().map { it.getString(0) }.toSet()
                }
                // With no ranked events, the type lookup and the extension query are skipped
                // entirely.
                if (sessionIds.isEmpty()) {
                    return@map emptyList()
                }
                val sessionIdsAndTypes = db.queryWithExceptionHandling(
                    tableExistenceQuery(),
                    onError = { false },
                    transform = { cursor ->
                        cursor.count == typeTableNames.size
                    }
                ).let { typesTableExists ->
                    if (typesTableExists) {
                        // The serials are always non-empty at this point, so the type query is
                        // restricted to them. Rows with other ids are still skipped below.
                        db.queryWithExceptionHandling(
                            sqlQuery = buildSpecialSessionsQuery(
                                listOf("Private Session", "Locked Session"),
                                sessionIds
                            ),
                            onError = { emptyMap() }
                        ) { cursor ->
                            val sessionTypes = mutableMapOf<String, ObjectType>()
                            while (cursor.moveToNext()) {
                                val id = cursor.getString(0)
                                if (id !in sessionIds) {
                                    continue
                                }
                                sessionTypes[id] = when (cursor.getString(cursor.columnCount - 1)) {
                                    "Private Session" -> CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
                                    "Locked Session" -> CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
                                    else -> CanonicalTypes.SESSION_OBJECT_TYPE
                                }
                            }
                            sessionTypes
                        }
                    } else {
                        emptyMap()
                    }
                }
                // Unlike getDataExtensions, no emptiness check is needed here because an empty set
                // has already returned. For example, 6000 ranked serials fetch every
                // featuredPhraseKey extension, and the extra rows are simply never looked up in
                // dataById.
                val dataQuery =
                    if (sessionIds.size < QUERY_ID_SIZE_LIMIT) {
                        buildDataExtensionsQuery(listOf(featuredPhraseKey), sessionIds)
                    } else {
                        buildDataExtensionsQuery(listOf(featuredPhraseKey))
                    }

                return@map db.queryWithExceptionHandling(
                    sqlQuery = dataQuery,
                    onError = {
                        Log.e(TAG, "Database is closed")
                        emptyList()
                    },
                    transform = { cursor ->
                        val dataById = cursor.generateSequence()
                            .map { item -> extraDataFromCursor(item, sessionIdsAndTypes) }
                            .map { it.id to it }
                            .toMap()
                        // One entry per featured session, whether or not it has a data extension
                        sessionIds.map { id ->
                            val type = sessionIdsAndTypes[id] ?: CanonicalTypes.SESSION_OBJECT_TYPE
                            // If an event has several extension rows for the key, toMap keeps the
                            // last one read.
                            FeaturedSession(ObjectIdentifier(type, id), dataById[id]?.value)
                        }
                    }
                )
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                Log.e(TAG, "Database is closed")
                emptyList()
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, e.message, e)
        Flowable.just(emptyList())
    }

    /**
     * Builds the tail of the SQL once per call, outside the stream. The tail has the rank
     * condition, an optional end-time cutoff, the ordering and an optional limit. It is appended
     * after the chosen base query, so it must be the last text in the SQL. For example,
     * maxSessions 10 with no timeStop gives: AND event.rank IS NOT NULL ORDER BY event.time_start
     * LIMIT 10.
     */
    override fun getFeaturedSessionsWithLimit(filter: SessionsFilter): Flowable<List<Session>> {
        // Append 'rank' IS NOT NULL condition
        var whereClause = " AND event.rank IS NOT NULL "

        // Append 'time_stop' > filter stop time condition
        val time = filter.timeStop?.let { transformDate(it) }

        if (time != null) {
            // This keeps sessions that end after filter.timeStop. The value is formatted as a UTC
            // string in the same fixed-width layout as the stored times, so the string comparison
            // follows chronological order.
            whereClause += " AND event.time_stop > '$time' "
        }

        // Append 'order'
        whereClause += " ORDER BY event.time_start "

        // Append 'limit' when available
        val limit = filter.maxSessions
        if (limit != null) {
            whereClause += " LIMIT $limit "
        }
        return try {
            databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
                try {
                    if (db.isOpen.not()) {
                        Log.e(TAG, "Database is closed")
                        return@map emptyList()
                    }

                    val undefinedSessionsExist = query(
                        db, tableExistenceQuery()
                    ).use { cursor ->
                        cursor.count == typeTableNames.size
                    }

                    // With the type tables present, the base query is the visible non-TBA event
                    // query, which has no type restriction. Otherwise buildAllSessionsQuery
                    // supplies the same base conditions.
                    val queryToUse = if (undefinedSessionsExist) {
                        buildFeaturedSessionsWithLimitQuery()
                    } else {
                        buildAllSessionsQuery()
                    }

                    if (whereClause.isNotEmpty()) {
                        // The base query is rebuilt for each emission, so appending the shared
                        // tail never stacks clauses from earlier emissions.
                        queryToUse.sqlAppend(whereClause)
                    }

                    return@map query(
                        db,
                        queryToUse
                    ).use { cursor ->
                        cursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                    }
                } catch (e: Exception) {
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    Log.e(TAG, "Database is closed")
                    emptyList()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            Flowable.just(emptyList())
        }
    }

    /**
     * Loads the recommended sessions whose ids are numeric. The sessions are restricted by serial,
     * by end time after filter.timeStop, ordered by start time and limited by maxSessions.
     * Non-numeric ids are dropped. If none remain, or the set is null, a single empty list is
     * emitted without touching the database.
     */
    override fun getRecommendedSessionsWithLimit(
        filter: SessionsFilter,
        objectIdentifiers: Set<ObjectIdentifier>?
    ): Flowable<List<Session>> {
        // convert the Set to a comma separated string
        val ids = objectIdentifiers?.filter { it.id.toLongOrNull() != null }?.joinToString { it.id }
        // WHERE clause of the sql query
        var whereClause = ""
        // joinToString uses ", " by default, so the ids 3 and 9 become 3, 9 inside the IN clause.
        if (!ids.isNullOrEmpty()) {
            // Append session id condition
            whereClause += " AND event.serial in ($ids) "

            // Append 'time_stop' > filter stop time condition
            val time = filter.timeStop?.let { transformDate(it) }

            if (time != null) {
                whereClause += " AND event.time_stop > '$time' "
            }

            // Append 'order'
            whereClause += " ORDER BY event.time_start "

            // Append 'limit' when available
            val limit = filter.maxSessions
            if (limit != null) {
                whereClause += " LIMIT $limit "
            }

            return try {
                databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
                    try {
                        if (db.isOpen.not()) {
                            Log.e(TAG, "Database is closed")
                            return@map emptyList()
                        }

                        val undefinedSessionsExist = query(
                            db, tableExistenceQuery()
                        ).use { cursor ->
                            cursor.count == typeTableNames.size
                        }

                        val queryToUse = if (undefinedSessionsExist) {
                            buildRegularUndefinedSessionsQuery()
                        } else {
                            buildAllSessionsQuery()
                        }

                        if (whereClause.isNotEmpty()) {
                            queryToUse.sqlAppend(whereClause)
                        }

                        return@map query(
                            db,
                            queryToUse
                        ).use { cursor ->
                            cursor.generateSequence().mapNotNull { sessionFromCursor(it) }.toList()
                        }
                    } catch (e: Exception) {
                        Log.e("SQLiteDatabaseExtension", e.message, e)
                        Log.e(TAG, "Database is closed")
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                Flowable.just(emptyList())
            }
        }
        // Reached only when ids is null or empty, because the branch above always returns.
        return Flowable.just(emptyList())
    }

    /**
     * Loads entities from the table named by subtype for the numeric ids. The type argument is not
     * used in the query. The serial, name, subtitle and picture_url columns are read by the
     * companion index constants, in projection order.
     */
    override fun getRecommendedEntities(
        objectIdentifiers: Set<ObjectIdentifier>?,
        type: String,
        subtype: String
    ): Flowable<List<Entity>> {
        // convert the Set to a comma separated string
        val ids = objectIdentifiers?.filter { it.id.toLongOrNull() != null }?.joinToString { it.id }

        return if (!ids.isNullOrEmpty()) {
            try {
                // This mapping has neither an open check nor an inner try. A query failure reaches
                // subscribers as an onError signal, while the surrounding try only covers building
                // the Flowable.
                databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
                    query(
                        db,
                        SqlQuery.Builder()
                            .setTables(subtype)
                            .setProjection(
                                arrayOf(
                                    "$subtype.serial",
                                    "$subtype.name",
                                    "$subtype.subtitle",
                                    "$subtype.picture_url"
                                )
                            )
                            .appendWhere("$subtype.serial in ($ids)")
                            .build()
                    ).use { cursor ->
                        cursor.generateSequence().map {
                            Entity(
                                it.getString(ID_INDEX),
                                it.getString(TITLE_INDEX),
                                it.getString(SUBTITLE_INDEX),
                                it.getString(PICTURE_URL_INDEX)
                            )
                        }.toList()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                Flowable.just(emptyList())
            }
        } else {
            Flowable.just(emptyList())
        }
    }

    //endregion

    //region Query Builders

    /**
     * Builds a query for all non-hidden sessions and their related venues
     */
    protected open fun buildAllSessionsQuery(): SqlQuery {

        // The event projection whose column order sessionFromCursor reads by index.
        val projection = EventTable.AllEvents.PROJECTION
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setProjection(projection)
            .build()
            .apply {
                // Because the later WHERE clause tests Allowed.type and Allowed.allowed, rows with
                // no Allowed match carry NULL in those columns and fail. Only events with an
                // Allowed row of type 'event' and a non-invisible value are returned.
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST (event.serial as TEXT) = Allowed.id")
                // COALESCE treats a NULL is_tba as 0, so only events whose flag is exactly 1 are
                // excluded.
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
            }
    }

    /**
     * Filters visible, non-TBA events by time window, category and session ids, without any
     * session-type restriction. DISTINCT collapses the duplicate rows produced when one event
     * links to several categories.
     */
    protected open fun buildFilteredSessionsQuery(filter: SessionsFilter): SqlQuery {

        val projection = EventTable.AllEvents.PROJECTION
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setDistinct(true)
            .setProjection(projection)
            .build()
            .apply {
                // An event matches a category serial when the closure table pairs that serial, as
                // parent_ref, with a category the event links to, as child_ref.
                sqlAppend(" LEFT JOIN event_event_category_links ON")
                sqlAppend("event.serial = event_event_category_links.event")
                sqlAppend(" LEFT JOIN event_category_closure ON")
                sqlAppend("event_event_category_links.event_category = event_category_closure.child_ref")
                sqlAppend(" LEFT JOIN event_category ON")
                sqlAppend("event_category_closure.parent_ref = event_category.serial")
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST(event.serial as TEXT) = Allowed.id")
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
                // Start and end bounds are inclusive and use the UTC strings from transformDate.
                // Either bound can be absent.
                filter.timeStart?.let {
                    val time = transformDate(it)
                    sqlAppend(" AND event.time_start >= '$time'")
                }
                filter.timeStop?.let {
                    val time = transformDate(it)
                    sqlAppend(" AND event.time_stop <= '$time'")
                }
                // Non-numeric category ids are dropped before being inlined. An empty but non-null
                // list still adds an IN clause.
                filter.categoryIds?.let {
                    sqlAppend(" AND event_category.serial in (${it.filter { id -> id.toLongOrNull() != null }.joinToString { id -> id }})")
                }
                appendSessionIdFilter(this, filter)
            }
    }

    /**
     * Session ids are quoted as text literals and added with AND. A null or empty list leaves the
     * query unrestricted by id.
     */
    protected open fun appendSessionIdFilter(query: SqlQuery, filter: SessionsFilter) {
        val sessionIds = filter.sessionIds
        if (!sessionIds.isNullOrEmpty()) {
            query.sqlAppend(" AND event.serial IN (${sessionIds.joinToString { sqlLiteral(it.toString()) }})")
        }
    }

    /**
     * The same filters as buildFilteredSessionsQuery, plus a type rule. An event is kept if it is
     * typed Session, or has no type link at all, or, when filter.gap is false, is typed Locked
     * Session. Events linked only to other type names, for example Private Session, are excluded.
     */
    protected open fun buildFilteredRegularUndefinedSessionsQuery(filter: SessionsFilter): SqlQuery {

        val projection = EventTable.AllEvents.PROJECTION
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setDistinct(true)
            .setProjection(projection)
            .build()
            .apply {
                sqlAppend(" LEFT JOIN event_event_category_links ON")
                sqlAppend("event.serial = event_event_category_links.event")
                sqlAppend(" LEFT JOIN event_category_closure ON")
                sqlAppend("event_event_category_links.event_category = event_category_closure.child_ref")
                sqlAppend(" LEFT JOIN event_category ON")
                sqlAppend("event_category_closure.parent_ref = event_category.serial")
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST(event.serial as TEXT) = Allowed.id")
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
                // Both subqueries are embedded as SQL text. The opening parenthesis groups the OR
                // alternatives so that they bind together before the AND conditions that follow
                // the closing parenthesis.
                sqlAppend(" AND (event.serial IN (${getRegularSessions()})")
                sqlAppend(" OR event.serial NOT IN (${getUndefinedSessions()})")
                // With gap false, locked sessions join the allowed set. With gap true, they are
                // shown only if they also qualify through the other two alternatives.
                if (filter.gap.not()) {
                    sqlAppend(" OR event.serial IN (${getSessionsWithTypeTable("Locked Session")})")
                }
                sqlAppend(")")
                filter.timeStart?.let {
                    val time = transformDate(it)
                    sqlAppend(" AND event.time_start >= '$time'")
                }
                filter.timeStop?.let {
                    val time = transformDate(it)
                    sqlAppend(" AND event.time_stop <= '$time'")
                }
                filter.categoryIds?.let {
                    sqlAppend(" AND event_category.serial in (${it.filter { id -> id.toLongOrNull() != null }.joinToString { id -> id }})")
                }
                appendSessionIdFilter(this, filter)
            }
    }

    /**
     * Category AND logic: the selected categories are grouped by parent, and each group becomes
     * one query matching any of its categories. The groups are combined with INTERSECT. For
     * example, categories 11 and 12 under one parent plus 21 under another require an event in (11
     * or 12) and in 21. Every part repeats the visibility, type, time and session-id filters.
     */
    protected open fun buildFilteredRegularUndefinedSessionsQueryAndLogic(filter: SessionsFilter): SqlQuery {

        filter.categoryIds?.takeIf { it.isNotEmpty() }?.let { selectedCategoryIds ->
            val fetchedCategories = fetchCategoriesAndGroups(selectedCategoryIds)

            // One query per parent category group; the results are intersected below
            val queries = fetchedCategories.map { (_, categoryIds) ->
                val projection = EventTable.AllEvents.PROJECTION
                val tables = "event"
                SqlQuery.Builder()
                    .setTables(tables)
                    .setDistinct(true)
                    .setProjection(projection)
                    .build()
                    .apply {
                        sqlAppend(" LEFT JOIN event_event_category_links ON")
                        sqlAppend("event.serial = event_event_category_links.event")
                        sqlAppend(" LEFT JOIN event_category_closure ON")
                        sqlAppend("event_event_category_links.event_category = event_category_closure.child_ref")
                        sqlAppend(" LEFT JOIN event_category ON")
                        sqlAppend("event_category_closure.parent_ref = event_category.serial")
                        sqlAppend(" LEFT JOIN venue ON")
                        sqlAppend("event.venue = venue.serial")
                        sqlAppend(" LEFT JOIN Allowed ON")
                        sqlAppend(" CAST(event.serial as TEXT) = Allowed.id")
                        sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                        sqlAppend(" AND Allowed.type = 'event'")
                        sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
                        sqlAppend(" AND (event.serial IN (${getRegularSessions()})")

                        if (filter.gap.not()) {
                            sqlAppend(" OR event.serial IN (${getSessionsWithTypeTable("Locked Session")})")
                        }
                        sqlAppend(" OR event.serial NOT IN (${getUndefinedSessions()})")
                        sqlAppend(")")

                        filter.timeStart?.let {
                            val time = transformDate(it)
                            sqlAppend(" AND event.time_start >= '$time'")
                        }
                        filter.timeStop?.let {
                            val time = transformDate(it)
                            sqlAppend(" AND event.time_stop <= '$time'")
                        }
                        // Inside a group the ids form one IN list, so the categories of the same
                        // parent combine with OR.
                        sqlAppend(" AND event_category.serial IN (${categoryIds.filter { it.toLongOrNull() != null }.joinToString(", ")})")
                        appendSessionIdFilter(this, filter)
                    }
            }

            // If none of the selected ids are known categories, the plain filtered query is used,
            // which has no session-type restriction.
            if (queries.isEmpty()) return buildFilteredSessionsQuery(filter)

            // INTERSECT needs each part to select the same columns, which holds because every part
            // uses the same DISTINCT event projection. The text of each later query is appended to
            // the first query, so only the first SqlQuery object is run. For the group order, the
            // map's iteration order decides which query comes first.
            var finalQuery = queries.first()
            for (i in 1 until queries.size) {
                finalQuery = finalQuery.sqlAppend(" INTERSECT ").sqlAppend(queries[i].sql)
            }

            return finalQuery
        }

        return buildFilteredSessionsQuery(filter)
    }

    /**
     * Blocks the calling thread until getSessionCategories emits its first list. When reached from
     * getFilteredSessions, that is inside the map of another database emission. Only ids found
     * among the returned categories are kept, so categories hidden from filters, or rejected by
     * the mapper, are dropped from the grouping.
     */
    private fun fetchCategoriesAndGroups(categoryIds: List<String>): Map<String, List<String>> {
        val categories = getSessionCategories().blockingFirst()
        val categoriesMap = categories.associateBy { it.id }
        val selectedCategories = categoriesMap.filterKeys { categoryIds.contains(it) }
        return groupCategoriesByParentId(selectedCategories)
    }

    /**
     * The key is the string form of each category's parentId, so categories sharing a parent land
     * in one list. The lists keep the order of the input entries.
     */
    private fun groupCategoriesByParentId(categories: Map<String, Category>): Map<String, List<String>> {
        val groupedCategories = mutableMapOf<String, MutableList<String>>()
        categories.entries.forEach {
            val parentId = it.value.parentId.toString()
            groupedCategories.getOrPut(parentId) { mutableListOf() }.add(it.value.id)
        }
        return groupedCategories
    }

    /**
     * Converts the instant to UTC and formats it as yyyy-MM-dd HH:mm:ss, matching the layout that
     * getDate parses. For example, 10:15 at offset +02:00 is written with hour 08 and minute 15. A
     * new formatter is created on each call.
     */
    private fun transformDate(date: ZonedDateTime): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
        return date.toOffsetDateTime().atZoneSameInstant(ZoneOffset.UTC).format(formatter)
    }

    /**
     * Only categories flagged show_in_filters = 1 are read. The top_filter columns come from a
     * LEFT JOIN, so categories without a top filter are still returned.
     */
    protected open fun buildAllSessionCategoriesQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("event_category")
        .setProjection(EventCategoryTable.AllCategories.PROJECTION)
        .build()
        .apply {
            sqlAppend(" LEFT JOIN top_filter ON")
            sqlAppend("event_category.top_filter_ref")
            sqlAppend("= top_filter.serial")
            sqlAppend(" WHERE event_category.show_in_filters = 1")
        }

    /**
     * Inner joins through the closure table produce rows linking categories to events. An event
     * can therefore appear once per closure pairing, not only for the categories it links to
     * directly.
     */
    protected open fun buildAllSessionCategoriesLinksQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("event_category")
        .setProjection(EventEventCategoryLinksTable.AllCategoryLinks.PROJECTION)
        .build()
        .apply {
            sqlAppend(" JOIN event_category_closure ON")
            sqlAppend("event_category.serial")
            sqlAppend("= event_category_closure.parent_ref")
            sqlAppend(" JOIN event_event_category_links ON")
            sqlAppend("event_category_closure.child_ref")
            sqlAppend("= event_event_category_links.event_category")
        }

    /**
     * The inner join with event keeps only venue category links for venues that have at least one
     * event, and it yields one row per such event.
     */
    protected open fun buildAllVenueCategoriesLinksQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("venue_venue_category_links")
        .setProjection(VenueCategoryClosureTable.AllCategoryLinks.PROJECTION)
        .build()
        .apply {
            sqlAppend(" JOIN venue_category_closure ON")
            sqlAppend("venue_venue_category_links.venue_category")
            sqlAppend("= venue_category_closure.child_ref")
            sqlAppend(" JOIN event ON")
            sqlAppend("event.venue")
            sqlAppend(" = venue_venue_category_links.venue")
        }

    /**
     * Every venue category is read, with no WHERE condition.
     */
    protected open fun buildAllVenueCategoriesQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("venue_category")
        .setProjection(VenueCategoryTable.AllCategories.PROJECTION)
        .build()

    /**
     * Reads the extension rows with table_name 'e' whose key is in keys. Each key is quoted with
     * sqlLiteral. The appendWhere pieces are concatenated in order, which places the AND between
     * the two conditions.
     */
    protected open fun buildDataExtensionsQuery(keys: List<String>): SqlQuery = SqlQuery.Builder()
        .setTables("data_extensions")
        .appendWhere("data_extensions.table_name == 'e' ")
        .appendWhere(" AND ")
        .appendWhere("data_extensions.key in (${keys.joinToString { sqlLiteral(it) }})")
        .setProjection(DataExtensionTable.AllExtraData.PROJECTION)
        .build()

    /**
     * The same as the keys-only overload, plus a serial_ref restriction. The ids are quoted as
     * text literals, for example 7 and 8 become '7', '8'.
     */
    protected open fun buildDataExtensionsQuery(keys: List<String>, sessionIds: Collection<String>): SqlQuery {
        val idList = sessionIds.joinToString { sqlLiteral(it) }
        return SqlQuery.Builder()
            .setTables("data_extensions")
            .appendWhere("data_extensions.table_name == 'e' ")
            .appendWhere(" AND ")
            .appendWhere("data_extensions.key in (${keys.joinToString { sqlLiteral(it) }})")
            .appendWhere(" AND ")
            .appendWhere("data_extensions.serial_ref in ($idList)")
            .setProjection(DataExtensionTable.AllExtraData.PROJECTION)
            .build()
    }

    /**
     * Visible, non-TBA events that are typed Session or have no type link at all. Unlike the
     * filtered variant, locked sessions are never added here.
     */
    protected open fun buildRegularUndefinedSessionsQuery(): SqlQuery {
        val projection = EventTable.AllEvents.PROJECTION
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setProjection(projection)
            .build()
            .apply {
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST (event.serial as TEXT) = Allowed.id")
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
                sqlAppend(" AND (event.serial IN (${getRegularSessions()})")
                sqlAppend(" OR event.serial NOT IN (${getUndefinedSessions()})")
                sqlAppend(")")
            }
    }

    /**
     * The subquery for events whose type name is exactly Session.
     */
    private fun getRegularSessions(): String = getSessionsWithTypeTable("Session")

    /**
     * Returns SQL text, not a query object, so that callers can embed it inside IN (...).
     * typeTable is inlined between quotes without escaping. Only the constants Session and Locked
     * Session are passed.
     */
    private fun getSessionsWithTypeTable(typeTable: String): String = SqlQuery.Builder()
        .setTables("event")
        .setProjection(arrayOf("event.serial"))
        .build().apply {
            sqlAppend(" JOIN type_event_links ON")
            sqlAppend("event.serial = type_event_links.event_id")
            sqlAppend(" JOIN type ON")
            sqlAppend("type_event_links.type_id = type.id")
            sqlAppend(" JOIN type_definition ON")
            sqlAppend("type.id = type_definition.type_id")
            sqlAppend(" WHERE type.name IN ('$typeTable')")
            sqlAppend(" AND type_definition.table_name = ('event')")
        }.getSql()

    /**
     * Lists every event_id that appears in type_event_links, whatever its type. NOT IN against it
     * selects events with no type link.
     */
    private fun getUndefinedSessions(): String = SqlQuery.Builder()
        .setTables("type_event_links")
        .setProjection(arrayOf("type_event_links.event_id"))
        .build().getSql()

    /**
     * Events joined to their type rows. The optional type names and ids are quoted with
     * sqlLiteral. Because the join is per type link, an event with several links can produce
     * several rows, and the callers that build maps keep the last row per id.
     */
    private fun buildSpecialSessionsQuery(
        sessionTypes: List<String>,
        sessionIds: Collection<String> = listOf(),
    ): SqlQuery {
        // type.name is appended after the event projection. The session mapper still reads indexes
        // 0 to 10 correctly, and the type readers take the last column.
        val projection = EventTable.AllEvents.PROJECTION.plus(arrayOf("type.name"))
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setProjection(projection)
            .build()
            .apply {
                sqlAppend(" JOIN type_event_links ON")
                sqlAppend("event.serial = type_event_links.event_id")
                sqlAppend(" JOIN type ON")
                sqlAppend("type_event_links.type_id = type.id")
                sqlAppend(" JOIN type_definition ON")
                sqlAppend("type.id = type_definition.type_id")
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST (event.serial as TEXT) = Allowed.id")
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
                sqlAppend(" AND type_definition.table_name = ('event')")
                // An empty sessionTypes list adds no type condition, so events of every type
                // defined for the event table are returned.
                if (sessionTypes.isNotEmpty()) {
                    sqlAppend(" AND type.name IN (${sessionTypes.joinToString { t -> sqlLiteral(t) }})")
                }
                if (sessionIds.isNotEmpty()) {
                    sqlAppend(" AND event.serial IN (${sessionIds.joinToString { t -> sqlLiteral(t) }})")
                }
            }
    }

    /**
     * Returns event_id and type name pairs. The table_name and id conditions are attached to the
     * type_definition join's ON clause rather than a WHERE, which filters the same rows for an
     * inner join. Only numeric ids are inlined. An empty ids list reads every link.
     */
    private fun buildSessionTypesQuery(ids: List<String>) = SqlQuery.Builder()
        .setTables("type_event_links")
        .setProjection(
            arrayOf(
                "type_event_links.event_id",
                "type.name"
            )
        ).build().apply {
            sqlAppend(" JOIN type ON")
            sqlAppend("type_event_links.type_id = type.id")
            sqlAppend(" JOIN type_definition ON")
            sqlAppend("type.id = type_definition.type_id")
            sqlAppend(" AND type_definition.table_name = ('event')")
            if (ids.isNotEmpty()) {
                sqlAppend(" AND type_event_links.event_id in (${ids.filter { it.toLongOrNull() != null }.joinToString { it }})")
            }
        }

    /**
     * Selects the serials of events with a non-null rank. When ids are given, their id strings are
     * quoted and restrict the result. Their object types are ignored.
     */
    private fun buildFeaturedSessionsQuery(ids: Collection<ObjectIdentifier>) = SqlQuery.Builder()
        .setTables("event")
        .setProjection(arrayOf("event.serial"))
        .build().apply {
            sqlAppend(" WHERE event.rank IS NOT NULL")
            if (ids.isNotEmpty()) {
                sqlAppend(" AND event.serial in (${ids.joinToString { sqlLiteral(it.id) }})")
            }
        }

    /**
     * The base query for featured sessions. The rank, ordering and limit come from the clause that
     * getFeaturedSessionsWithLimit appends after this SQL.
     */
    private fun buildFeaturedSessionsWithLimitQuery(): SqlQuery {
        val projection = EventTable.AllEvents.PROJECTION
        val tables = "event"
        return SqlQuery.Builder()
            .setTables(tables)
            .setProjection(projection)
            .build()
            .apply {
                sqlAppend(" LEFT JOIN venue ON")
                sqlAppend("event.venue = venue.serial")
                sqlAppend(" LEFT JOIN Allowed ON")
                sqlAppend(" CAST (event.serial as TEXT) = Allowed.id")
                sqlAppend(" WHERE COALESCE(event.is_tba, 0) != 1")
                sqlAppend(" AND Allowed.type = 'event'")
                sqlAppend(" AND Allowed.allowed != ${AllowedTable.INVISIBLE_VAL}")
            }
    }

    //endregion

    //region Row Mapping

    open protected fun sessionFromCursor(cursor: Cursor): Session? {
        // Columns 2 and 3 hold the start and finish strings. getDate returns null for a NULL or
        // malformed value and caches each parsed string.
        val startDate = cursor.getDate(2)
        val finishDate = cursor.getDate(3)
        // A session needs both dates. Otherwise null is returned and the callers' mapNotNull drops
        // the row.
        if (startDate == null || finishDate == null) return null

        return Session(
            id = cursor.getString(0),
            name = cursor.getString(1),
            startDate = startDate,
            finishDate = finishDate,
            pictureURL = cursor.getString(5),
            subtitle = cursor.getString(4),
            picturePluginCode = cursor.getString(6),
            venueId = cursor.getString(7),
            tags = processCategories(
                CanonicalTypes.SESSION_CATEGORY_OBJECT_TYPE,
                cursor.getString(8)
            ) + processCategories(
                CanonicalTypes.VENUE_CATEGORY_OBJECT_TYPE,
                cursor.getString(9)
            ),
            timeDisplay = cursor.getString(10)
        )
    }

    /**
     * Returns null, so the row is dropped, when column 4 holds a non-empty value that differs from
     * column 5. Rows with an empty or NULL column 4 are always kept.
     */
    open protected fun sessionCategoryFromCursor(cursor: Cursor): Category? {
        val parentRef = cursor.getOptionalString(4)
        val selfParentRef = cursor.getOptionalString(5)
        // For example, a value of 4 in column 4 and 9 in column 5 rejects the row, while matching
        // values keep it.
        if (!parentRef.isNullOrEmpty() && parentRef != selfParentRef) return null

        val id: String = cursor.getString(0)
        val name: String = cursor.getString(1)
        val pictureUrl = cursor.getOptionalString(3)
        val priority = cursor.getOptionalInt(2)
        val topFilter: CategoryTopFilter? = sessionCategoryTopFilterFromCursor(cursor)
        return Category(id, name, pictureUrl, priority, topFilter)
    }

    /**
     * Column 5 is read again here as the top filter id. A missing or empty value means no top
     * filter.
     */
    open protected fun sessionCategoryTopFilterFromCursor(cursor: Cursor): CategoryTopFilter? {
        val topFilterId = cursor.getOptionalString(5)
        if (!topFilterId.isNullOrEmpty()) {
            val topFilterName = cursor.getOptionalString(6)
            val topFilterPriority = cursor.getOptionalInt(7)
            // A missing name becomes an empty string and a missing priority becomes 0, so the
            // filter object always has both values.
            return CategoryTopFilter(topFilterId, topFilterName ?: "", topFilterPriority ?: 0)
        }
        return null
    }

    /**
     * Columns 0 to 2 are read as the link id, the event id and an integer category id. The column
     * order depends on the category-link projection.
     */
    open protected fun sessionCategoryLinkFromCursor(cursor: Cursor): CategoryLink {
        val id: String = cursor.getString(0)
        val eventId: String = cursor.getString(1)
        val categoryId = cursor.getInt(2)
        return CategoryLink(id, eventId, categoryId)
    }

    /**
     * The same positions as session categories for id, name, priority and picture. Venue
     * categories never carry a top filter.
     */
    open protected fun venueCategoryFromCursor(cursor: Cursor): Category {
        val id: String = cursor.getString(0)
        val name: String = cursor.getString(1)
        val pictureUrl = cursor.getOptionalString(3)
        val priority = cursor.getOptionalInt(2)
        return Category(id, name, pictureUrl, priority, null)
    }

    open protected fun venueCategoryLinkFromCursor(cursor: Cursor): CategoryLink {
        val id: String = cursor.getString(0)
        val eventId: String = cursor.getString(1)
        val categoryId = cursor.getInt(2)
        return CategoryLink(id, eventId, categoryId)
    }

    /**
     * Columns 0 to 2 hold serial_ref, key and value, in the DataExtensionTable projection order.
     */
    open protected fun extraDataFromCursor(
        cursor: Cursor,
        typeMap: Map<String, ObjectType>
    ): DataExtensionModel {
        val id: String = cursor.getString(0)
        // Ids missing from the type map, including every id when the type tables are absent, get
        // the plain session object type.
        val type: ObjectType = typeMap[id] ?: CanonicalTypes.SESSION_OBJECT_TYPE
        val key: String = cursor.getString(1)
        val value: String = cursor.getString(2)
        return DataExtensionModel(
            id = id,
            key = key,
            value = value,
            type = type
        )
    }

    /**
     * Returns one row per existing table out of the list, thanks to DISTINCT. Callers compare the
     * row count with typeTableNames.size, so only all three type tables present counts as true.
     * When a single name such as "'Allowed'" is passed, at most one row can come back. In that
     * case callers check for a count above zero.
     */
    private fun tableExistenceQuery(
        tablesToCheck: String = typeTableNames.joinToString { "'$it'" }
    ): SqlQuery = SqlQuery.Builder()
        .setTables("sqlite_master")
        .setDistinct(true)
        .setProjection(arrayOf("sqlite_master.tbl_name"))
        .appendWhere("sqlite_master.tbl_name in ($tablesToCheck)")
        .build()

    //endregion

    //region Helpers

    private fun sqlLiteral(value: String): String = "'${value.replace("'", "''")}'"

    /**
     * Splits a comma-separated id list and trims each part. For example, "3, 7" gives ids 3 and 7.
     * A null or empty string gives an empty list, and two adjacent commas would produce an empty
     * id.
     */
    private fun processCategories(objectType: ObjectType, delimitedIds: String?): List<ObjectIdentifier> {
        return delimitedIds?.takeIf { it.isNotEmpty() }?.split(",")?.map {
            ObjectIdentifier(objectType = objectType, id = it.trim())
        } ?: emptyList()
    }

    /**
     * This will take a Cursor & a columnIndex and convert it to a DateTime
     */
    private fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
        // A NULL column returns null before the cache is consulted, so null is never stored as a
        // key.
        val string = getString(columnIndex) ?: return null
        // A hit returns the stored value without parsing. Only strings that parsed successfully
        // are stored, so repeated valid times across rows are parsed once per instance.
        if (dateMap.containsKey(string)) {
            return dateMap[string]
        }
        return try {
            // Expected database format: "yyyy-MM-dd HH:mm:ss" in UTC
            require(string.length == 19) { "Required string length of 19, found ${string.length}" }
            // After the length check, positions 0 to 3 hold the year digits, 5 and 6 the month, 8
            // and 9 the day, 11 and 12 the hour, 14 and 15 the minute, and 17 and 18 the second.
            // For example, the characters 1 and 4 at positions 11 and 12 give 1*10 + 4 = 14 hours.
            require(string[4] == '-') { "Missing required '-' at index 4" }
            require(string[7] == '-') { "Missing required '-' at index 7" }
            require(string[10] == ' ') { "Missing required ' ' at index 10" }
            require(string[13] == ':') { "Missing required ':' at index 13" }
            require(string[16] == ':') { "Missing required ':' at index 16" }
            // Character.digit returns -1 for a non-digit. The sum can then fall out of range, and
            // ZonedDateTime.of throws a DateTimeException. It is caught below, so only that row
            // is skipped.
            val dateTime = ZonedDateTime.of(
                Character.digit(string[0], 10) * 1000 + Character.digit(string[1], 10) * 100 +
                    Character.digit(string[2], 10) * 10 + Character.digit(string[3], 10),
                Character.digit(string[5], 10) * 10 + Character.digit(string[6], 10),
                Character.digit(string[8], 10) * 10 + Character.digit(string[9], 10),
                Character.digit(string[11], 10) * 10 + Character.digit(string[12], 10),
                Character.digit(string[14], 10) * 10 + Character.digit(string[15], 10),
                Character.digit(string[17], 10) * 10 + Character.digit(string[18], 10),
                0,
                ZoneOffset.UTC
            )
            // The cache is filled only after ZonedDateTime.of succeeds, so a malformed string is
            // parsed and logged again each time it is read.
            dateMap[string] = dateTime
            dateTime
        } catch (e: DateTimeParseException) {
            // Each parse failure is logged at debug level and yields null, which makes the caller
            // drop the session.
            Log.d(TAG, "Error parsing database DateTime string: $string")
            null
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Error parsing database DateTime string: $string")
            null
        } catch (e: DateTimeException) {
            Log.d(TAG, "Error parsing database DateTime string: $string")
            null
        }
    }

    //endregion

    //region Companion

    companion object {
        /**
         * Column positions for getRecommendedEntities, in the order of its projection: serial,
         * name, subtitle and picture_url.
         */
        private const val ID_INDEX = 0
        private const val TITLE_INDEX = 1
        private const val SUBTITLE_INDEX = 2
        private const val PICTURE_URL_INDEX = 3
        /**
         * Collections with at least this many ids are not inlined into IN clauses. The extension
         * queries then fetch by key only and filter the ids in memory.
         */
        private const val QUERY_ID_SIZE_LIMIT = 5000
        private const val TAG = "LocalDatabaseSource"
    }

    //endregion

}
