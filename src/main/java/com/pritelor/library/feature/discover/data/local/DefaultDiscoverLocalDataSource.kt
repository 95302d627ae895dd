/*
 * Caches Discover screens, their containers, quick links and sequence links in a SQLCipher
 * database, and keeps a per-sequence cache expiry time in Prefs. The database arrives later from
 * an Observable, so every database method first checks that it is present and open. get, getAll
 * and save call prepareDatabase first, then work inside transactions. get turns a sequence id into
 * a screen id and feeds that into a container query; getWithQuery loads quick links first and then
 * builds the screen from the container rows. save replaces every row tied to a sequence and then
 * pushes the expiry forward, or clears the sequence's etag when it fails.
 */
package com.pritelor.library.feature.discover.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.data.DiscoverResponse
import com.pritelor.data.local.EtagPersistence
import com.pritelor.data.local.PrefEtagPersistence
import com.pritelor.library.feature.discover.data.local.sql.DiscoverContainerTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverLinksTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverQuickLinksTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverSQLBuilder
import com.pritelor.library.feature.discover.data.local.sql.DiscoverScreenTable
import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverQuickLinkDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.discover.util.columnExists
import com.pritelor.library.feature.discover.util.toCsv
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.SqliteDB
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * A [DiscoverLocalDataSource] that uses a SQLite database to cache Discover data.
 *
 * @param config the configuration for Discover
 * @param databaseObservable the database to use for caching
 * @param etagPersistence the persistence for etag
 */
class DefaultDiscoverLocalDataSource(
    private val config: DiscoverConfig,
    databaseObservable: Observable<SQLiteDatabase>,
    private val appInfoProvider: AppInfoProvider? = null,
    private val etagPersistence: EtagPersistence? = appInfoProvider?.let {
        /**
         * A default etag store is built only when an appInfoProvider is given; otherwise this
         * stays null and every clearEtag call below is skipped.
         */
        PrefEtagPersistence()
    }
) : DiscoverLocalDataSource {

    // Stays null until the observable emits, and each later emission replaces it. Before that,
    // getCount returns -1, reads return NotFound or an empty id, and save clears the etag.
    private var database: SQLiteDatabase? = null

    init {
        // The subscription is not kept, and the field is assigned from an io thread while the
        // suspend methods read it from whatever thread calls them.
        databaseObservable.subscribeOn(Schedulers.io())
            .subscribe {
                database = it
            }
    }

    // Resetting each timestamp entry to 0 makes isCacheExpired return true for it, because the
    // current time is always at least 0. The cached rows themselves are left in place.
    override suspend fun clearAll() {
        val prefs = Prefs.getInstance()
        prefs.allEntries
            .filter { it.key.contains("com.pritelor.discover.cache.timestamp") }
            .forEach { entry ->
                prefs.put(entry.key, 0L)
                // Keys have the form
                // "com.pritelor.discover.cache.timestamp.<eventCode>.<sequenceId>". For example,
                // "...timestamp.ev1.home" gives "home", which is the id whose etag is cleared.
                val cacheKey = entry.key.substringAfterLast(".")
                etagPersistence?.clearEtag(cacheKey)
            }
    }

    // Runs two lookups: first the sequence query gives a screen id, then that id builds the
    // container query. When the first lookup fails, the empty string it returns is still passed
    // on.
    override suspend fun get(id: String): DiscoverResponse =
        DiscoverSQLBuilder().buildSequenceQuery(id)
            .let {
                getIDWithQuery(it)
            }.let {
                DiscoverSQLBuilder().buildQuery(it)
            }.let {
                getWithQuery(it)
            }

    // Passes null instead of a screen id to buildQuery.
    override suspend fun getAll(): DiscoverResponse {
        val discoverContainerQuery = DiscoverSQLBuilder().buildQuery(null)
        return getWithQuery(discoverContainerQuery)
    }

    // Does not call prepareDatabase, so it reads only tables that already exist. It returns -1
    // when there is no database, when it is closed, or on any non-SQLite exception. A
    // SQLiteException inside the inner try is logged and gives 0.
    override suspend fun getCount(): Int {
        val discoverContainerQuery = DiscoverSQLBuilder().buildQueryCount()
        val workingDB = database ?: return -1

        return try {
            if (workingDB.isOpen) {
                workingDB.beginTransaction()
                var cursor: Cursor? = null
                var discoverContainers = 0
                try {
                    cursor = workingDB.query(discoverContainerQuery)
                    discoverContainers = cursor.count
                    workingDB.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(workingDB.toString(), "SQLException:  " + e.message)
                } finally {
                    // endTransaction runs on every path. When setTransactionSuccessful was skipped
                    // because of an error, the transaction is rolled back.
                    workingDB.endTransaction()
                    cursor?.safeClose()
                }
                discoverContainers
            } else {
                -1
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            -1
        }
    }

    // Returns an empty string when the database is missing or closed, or when the query throws.
    // Otherwise it returns whatever getDiscoverID reads from the cursor.
    private suspend fun getIDWithQuery(
        discoverSequenceQuery: SqlQuery
    ): String {
        prepareDatabase()
        val workingDB = database
        var discoverSequence = ""

        try {
            if (workingDB?.isOpen == true) {
                workingDB.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = workingDB.query(discoverSequenceQuery)
                    discoverSequence = DiscoverSQLBuilder().getDiscoverID(cursor)
                    workingDB.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(workingDB.toString(), "SQLException:  " + e.message)
                } finally {
                    workingDB.endTransaction()
                    cursor?.safeClose()
                }
            } else {
                Log.w(TAG, "getIDWithQuery: Database is not open.")
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "getIDWithQuery: Database is not open.")
        }

        return discoverSequence
    }

    // Uses two separate transactions. First it reads every quick link with its container id, then
    // it reads the containers and hands both to toDiscoverScreens, which joins them.
    private suspend fun getWithQuery(
        discoverContainerQuery: SqlQuery
    ): DiscoverResponse {
        prepareDatabase()
        val workingDB = database
        var discoverScreenDTO: DiscoverScreenDTO? = null

        try {
            if (workingDB?.isOpen == true) {
                // A list of pairs rather than a map, so one container id can carry several quick
                // links.
                val containerToLinks = mutableListOf<Pair<String, DiscoverQuickLinkDTO>>()

                // The quick-link query takes no argument, so links are loaded whatever containers
                // the second query selects.
                val quickQuery = DiscoverSQLBuilder().buildQuickLinksQuery()
                workingDB.beginTransaction()
                var cursor: Cursor? = null
                try {
                    cursor = workingDB.query(quickQuery)
                    while (cursor.moveToNext()) {
                        // The column order must match buildQuickLinksQuery: 0 container id, 1
                        // link, 2 label, 3 image.
                        val containerId = cursor.getString(0)
                        val label = cursor.getString(2)
                        val link = cursor.getString(1)
                        val image = cursor.getString(3)
                        val quickLink = DiscoverQuickLinkDTO(
                            label = label,
                            link = link,
                            imageUrl = image,
                        )
                        containerToLinks.add(Pair(containerId, quickLink))
                    }
                    workingDB.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(workingDB.toString(), "SQLException:  " + e.message)
                } finally {
                    workingDB.endTransaction()
                    cursor?.safeClose()
                }

                // This second transaction runs even when the quick-link read failed; containers
                // are then built with an empty link list.
                workingDB.beginTransaction()
                var containerCursor: Cursor? = null
                try {
                    containerCursor = workingDB.query(discoverContainerQuery)
                    // When this throws a SQLiteException, discoverScreenDTO stays null and the
                    // result is Data(null), not NotFound.
                    discoverScreenDTO = DiscoverSQLBuilder().toDiscoverScreens(
                        cursor = containerCursor,
                        quickLinksWithContainerId = containerToLinks
                    )
                    workingDB.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(workingDB.toString(), "SQLException:  " + e.message)
                } finally {
                    workingDB.endTransaction()
                    containerCursor?.safeClose()
                }

                return DiscoverResponse.Data(discoverScreenDTO)
            } else {
                // NotFound covers a null or closed database; an unexpected exception also falls
                // through to the NotFound at the end.
                return DiscoverResponse.NotFound
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
        return DiscoverResponse.NotFound
    }

    // Replaces everything cached for one sequence in a single transaction: it collects the old
    // ids, deletes link, screen, container and quick-link rows, then inserts the new ones.
    // Deleting before inserting means containers dropped from the new data leave no rows behind.
    override suspend fun save(
        values: DiscoverScreenDTO?,
        discoverSequenceID: String
    ) {
        prepareDatabase()
        val workingDB = database
        try {
            if (workingDB?.isOpen == true) {
                workingDB.beginTransaction()
                try {
                    val screensInSequence = mutableSetOf<String>()
                    val containersInScreen = mutableSetOf<String>()
                    // Column 0 of the sequence query is read as the screen id and column 2 as the
                    // container id. A null in either makes the !! throw, which rolls the
                    // transaction back and reaches the outer handler, which clears the etag.
                    workingDB.query(
                        DiscoverSQLBuilder().buildSequenceQuery(
                            discoverSequenceID
                        )
                    ).use { screenCursor ->
                        while (screenCursor.moveToNext()) {
                            val id = screenCursor.getString(0)
                            val containerId = screenCursor.getString(2)
                            screensInSequence.add(id!!)
                            containersInScreen.add(containerId!!)
                        }
                    }
                    // The link rows are removed by sequence, not by screen, so only this
                    // sequence's associations go.
                    workingDB.delete(
                        "local_discover_screen_container_links_v2",
                        "discover_sequence = ?",
                        arrayOf(discoverSequenceID)
                    )
                    // The isNotEmpty guards keep an empty "IN ()" clause from ever being built.
                    if (screensInSequence.isNotEmpty()) {
                        workingDB.delete(
                            "local_discover_screen_v1",
                            "id IN (${screensInSequence.toCsv()})",
                            null
                        )
                    }
                    if (containersInScreen.isNotEmpty()) {
                        workingDB.delete(
                            "local_discover_container_v4",
                            "id IN (${containersInScreen.toCsv()})",
                            null
                        )
                        // Quick links are keyed only by container_id, so they are removed along
                        // with their containers.
                        workingDB.delete(
                            "local_discover_quicklinks_v1",
                            "container_id IN " +
                                "(${containersInScreen.toCsv()})",
                            null
                        )
                    }
                    // replace works as INSERT OR REPLACE: a row with a clashing key is deleted and
                    // the new one inserted. When values is null, a null ContentValues is passed
                    // and the loops below are skipped.
                    workingDB.replace(
                        "local_discover_screen_v1",
                        null,
                        values?.let { toContentValues(it) }
                    )
                    if (values != null) {
                        val discoverContainers = values.containers
                        if (discoverContainers != null) {
                            for (discoverContainer in discoverContainers) {
                                workingDB.replace(
                                    "local_discover_container_v4",
                                    null,
                                    toContentValues(discoverContainer)
                                )
                                // One link row per container ties the screen, the sequence and the
                                // container together; get relies on these rows to find the screen
                                // for a sequence.
                                workingDB.replace(
                                    "local_discover_screen_container_links_v2",
                                    null,
                                    toLinkValues(values, discoverSequenceID, discoverContainer)
                                )
                                val quickLinks = discoverContainer.quickLinks
                                if (quickLinks != null && quickLinks.isNotEmpty()) {
                                    for (quickLink in quickLinks) {
                                        workingDB.replace(
                                            "local_discover_quicklinks_v1",
                                            null,
                                            toQuickLinkValue(discoverContainer, quickLink)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    workingDB.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.e(workingDB.toString(), "SQLException:  " + e.message)
                    // The cache was not rewritten, so the stored etag is dropped and no longer
                    // vouches for stale rows. The early return skips updateCacheExpire, while the
                    // finally block still ends the transaction and rolls it back.
                    etagPersistence?.clearEtag(discoverSequenceID)
                    return
                } finally {
                    workingDB.endTransaction()
                }

                // This runs after endTransaction only when the transaction was marked
                // successful; a logged SQLiteException returns early and clears the etag.
                updateCacheExpire(discoverSequenceID)
            } else {
                Log.w(TAG, "save: Database is not open.")
                etagPersistence?.clearEtag(discoverSequenceID)
            }
        } catch (e: Exception) {
            // Non-SQLite failures, including a NullPointerException from the !! above, land here
            // and also clear the etag.
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.w(TAG, "save: Database is not open.")
            etagPersistence?.clearEtag(discoverSequenceID)
        }
    }

    // Compares the current time with the stored expiry time; a missing key reads as 0 and counts
    // as expired. With a refresh interval of 60000 ms and a save at t=1000, the stored value is
    // 61000, and the cache counts as expired from t=61000 on.
    override fun isCacheExpired(sequenceId: String): Boolean {
        val id = sequenceId.getCacheId()
        return if (id.isNotEmpty()) {
            System.currentTimeMillis() >= Prefs.getInstance().get(id, 0L)
        } else {
            // With no appInfoProvider, app info or event code there is no key, so the cache always
            // reports expired.
            true
        }
    }

    override fun updateCacheExpire(sequenceId: String) {
        val id = sequenceId.getCacheId()
        if (id.isNotEmpty()) {
            // Stores an absolute expiry time (now plus the configured interval), not the save
            // time.
            Prefs.getInstance().put(id, System.currentTimeMillis() + config.refreshIntervalMilliseconds())
        }
    }

    // Builds the Prefs key from the app's eventCode and the sequence id. It returns "" when any
    // link of the chain is null, and callers treat that as "no key".
    @Suppress("FunctionNaming")
    private fun String.getCacheId() = appInfoProvider?.getAppInfo()?.eventCode?.let {
        "com.pritelor.discover.cache.timestamp.$it.$this"
    } ?: ""

    // Brings the schema up to date on every call: it creates missing tables, then adds missing
    // columns. Each table is created before its columns are checked, so the ALTER statements
    // always have a table to work on. Errors are logged and swallowed, so the caller goes on and
    // any missing table shows up as a logged query error later.
    private suspend fun prepareDatabase() {
        val workingDB = database
        try {
            if (workingDB?.isOpen == true) {
                val helper = SqliteDB(workingDB)
                if (!SqliteDB.tableExistNoCache(helper, "local_discover_screen_v1")) {
                    workingDB.execSQL(DiscoverScreenTable.CREATE_SQL)
                }
                if (!helper.columnExists("local_discover_screen_v1", "start_time")) {
                    workingDB.execSQL(DiscoverScreenTable.ADD_START_TIME)
                }
                if (!SqliteDB.tableExistNoCache(helper, "local_discover_container_v4")) {
                    workingDB.execSQL(DiscoverContainerTable.CREATE_SQL)
                }
                if (!helper.columnExists("local_discover_container_v4", "list_id")) {
                    workingDB.execSQL(DiscoverContainerTable.ADD_LIST_ID)
                }
                if (!SqliteDB.tableExistNoCache(helper, "local_discover_quicklinks_v1")) {
                    workingDB.execSQL(DiscoverQuickLinksTable.CREATE_SQL)
                }
                if (!helper.columnExists(
                        "local_discover_container_v4",
                        "dark_overlay"
                    )
                ) {
                    workingDB.execSQL(DiscoverContainerTable.ADD_DARK_OVERLAY)
                }
                if (!helper.columnExists(
                        "local_discover_container_v4",
                        "layout_type"
                    )
                ) {
                    workingDB.execSQL(DiscoverContainerTable.ADD_LAYOUT_TYPE)
                }
                if (!helper.columnExists(
                        "local_discover_container_v4",
                        "image_layout"
                    )
                ) {
                    workingDB.execSQL(DiscoverContainerTable.ADD_IMAGE_LAYOUT)
                }
                if (!helper.columnExists(
                        "local_discover_container_v4",
                        "with_image"
                    )
                ) {
                    workingDB.execSQL(DiscoverContainerTable.ADD_WITH_IMAGE)
                }
                // save deletes link rows by discover_sequence, so this table and its
                // discover_sequence column must exist before save runs its first delete.
                if (!SqliteDB.tableExistNoCache(helper, "local_discover_screen_container_links_v2")) {
                    workingDB.execSQL(DiscoverLinksTable.CREATE_SQL)
                }
                if (!helper.columnExists(
                        "local_discover_screen_container_links_v2",
                        "discover_sequence"
                    )
                ) {
                    workingDB.execSQL(DiscoverLinksTable.ADD_DISCOVER_SEQUENCE)
                }
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
        }
    }

    // Maps a screen to the columns of the screen table; start_time relies on the column that
    // prepareDatabase adds.
    private fun toContentValues(value: DiscoverScreenDTO): ContentValues =
        ContentValues().also {
            it.put("id", value.id)
            it.put("name", value.name)
            it.put("start_time", value.startTime)
        }

    private fun toLinkValues(
        screen: DiscoverScreenDTO,
        discoverSequenceID: String,
        container: DiscoverContainerDTO
    ): ContentValues =
        ContentValues().also {
            it.put("discover_screen", screen.id)
            it.put("discover_sequence", discoverSequenceID)
            it.put("discover_container", container.id)
        }

    // Quick-link rows hold the owning container's id, which getWithQuery reads back to attach each
    // link to its container.
    private fun toQuickLinkValue(
        container: DiscoverContainerDTO,
        quickLink: DiscoverQuickLinkDTO
    ): ContentValues =
        ContentValues().also {
            it.put("container_id", container.id)
            it.put("link", quickLink.link)
            it.put("label", quickLink.label)
            it.put("image_url", quickLink.imageUrl)
        }

    // Maps a container to one row. Action and image columns are set only when those objects are
    // non-null. Because replace inserts a fresh row, an omitted column takes its default instead
    // of keeping an old value.
    private fun toContentValues(container: DiscoverContainerDTO): ContentValues =
        ContentValues().also {
            it.put("id", container.id)
            it.put("type", container.type)
            it.put("title", container.title)
            it.put("subtitle", container.subtitle)
            it.put("sort_order", container.sortOrder)
            it.put("max_visible_count", container.maxVisibleCount)
            it.put("object_type", container.objectType)
            it.put("object_subtype", container.objectSubtype)
            it.put("details_display_type", container.detailsDisplayType)
            it.put("source", container.source)
            it.put("time_frame", container.timeframe)
            it.put("background_color", container.bgColor)
            it.put("list_id", container.listId)
            it.put("dark_overlay", container.darkOverlay)

            container.action?.let { action ->
                it.put("action_title", action.title)
                it.put("action_link", action.link)
            }

            container.image?.let { image ->
                it.put("image_url", image.url)
                it.put("image_width", image.width)
                it.put("image_height", image.height)
            }

            it.put("layout_type", container.layoutType)
            it.put("image_layout", container.imageLayout)
            it.put("with_image", container.withImage)
        }

    // TAG is used for the "not open" warnings; SQL errors are logged under the database's toString
    // or a fixed tag instead.
    companion object {
        const val TAG = "DefaultDiscoverLocalDataSource"
    }
}
