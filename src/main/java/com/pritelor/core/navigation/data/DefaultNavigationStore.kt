/*
 * Reads navigation items, sections and item-role links from an SQLCipher database as three
 * Flowables, each backed by a lazily built SqlQuery. Every subscription opens a transaction,
 * converts each cursor row with a private mapper, emits it, then ends the transaction, closes the
 * cursor and completes. A null or closed database, or an exception while creating the Flowable,
 * gives an empty stream. An SQLiteException during reading is only logged, and the stream still
 * completes normally after whatever rows were emitted before it.
 */
package com.pritelor.core.navigation.data

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The Default implementation for [NavigationStore].
 *
 *
 * @see NavigationTable
 * @see NavigationRoleTable
 * @see NavigationSectionTable
 */
class DefaultNavigationStore(val database: SQLiteDatabase?) : NavigationStore {

    /**
     * A [SqlQuery] used to query for all [NavigationTable] entries meant for Android
     */
    val navigationItemQuery: SqlQuery by lazy {
        // Matches device values case-insensitively: "All" and "my-Android-tablet" pass, "ios" does
        // not.
        SqlQuery.Builder()
            .setTables(NavigationTable.TABLE_NAME)
            .setProjection(NavigationTable.PROJECTION)
            .appendWhere(
                "LOWER(${NavigationTable.DEVICE}) = 'all' " +
                        "OR LOWER(${NavigationTable.DEVICE}) LIKE '%android%'"
            )
            .orderBy(NavigationTable.SORT_ORDER)
            .build()
    }

    /**
     * A [SqlQuery] used to query for all [NavigationSectionTable] entries meant for Android
     */
    val navigationSectionQuery: SqlQuery by lazy {
        SqlQuery.Builder()
            .setTables(NavigationSectionTable.TABLE_NAME)
            .setProjection(NavigationSectionTable.PROJECTION)
            .appendWhere(
                "LOWER(${NavigationSectionTable.DEVICE}) = 'all' " +
                        "OR LOWER(${NavigationSectionTable.DEVICE}) LIKE '%android%'"
            )
            .orderBy(NavigationSectionTable.SORT_ORDER)
            .build()
    }

    /**
     * A [SqlQuery] used to query for all [NavigationRoleTable] entries
     */
    val navigationRoleQuery: SqlQuery by lazy {
        // No device filter: every role row is returned.
        SqlQuery.Builder()
            .setTables(NavigationRoleTable.TABLE_NAME)
            .setProjection(NavigationRoleTable.PROJECTION)
            .build()
    }

    /**
     * Returns a [Flowable] emitting [NavigationItem]
     */
    override val navigationItems: Flowable<NavigationItem>
        get() = try {
            // The null and open checks run when the getter is called, not when the Flowable is
            // later subscribed.
            val localDatabase = database
            when {
                // An empty Flowable completes at once without items.
                localDatabase == null || !localDatabase.isOpen -> Flowable.empty()

                else -> Flowable.create<NavigationItem>(
                    { emitter ->
                        localDatabase.beginTransaction()

                        var cursor: Cursor? = null
                        try {
                            cursor = localDatabase.query(navigationItemQuery)
                            // map reads the cursor's current row, so each row must be fully
                            // consumed before the cursor moves on; the lazy sequence with forEach
                            // does this one row at a time.
                            cursor
                                .generateSequence()
                                .map { cursor.toNavigationItem() }
                                .filterNot { emitter.isCancelled == true }
                                .filter { it.linkUri.toString().isNotEmpty() }
                                .forEach { emitter.onNext(it) }

                            localDatabase.setTransactionSuccessful()
                        } catch (exception: SQLiteException) {
                            Log.e(localDatabase.toString(), "SQLException:  ${exception.message}")
                        } finally {
                            // Runs after success or an SQLiteException alike, so subscribers see
                            // onComplete rather than onError in both cases.
                            localDatabase.endTransaction()
                            cursor?.safeClose()

                            emitter.onComplete()
                        }

                    },
                    BackpressureStrategy.BUFFER
                )
            }
        } catch (exception: Exception) {
            // Only catches failures while the Flowable is being created; errors during
            // subscription happen later, inside the emitter block.
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Flowable.empty()
        }

    /**
     * Gets the [NavigationItem] from the database [Cursor] row
     *
     * @return [NavigationItem] instance
     */
    private fun Cursor.toNavigationItem(): NavigationItem {
        // The index constants are column positions within the table's PROJECTION, and null text
        // columns become empty strings.
        val id = getInt(NavigationTable.ID_INDEX)
        val sectionId = getInt(NavigationTable.SECTION_ID_INDEX)
        val icon = getString(NavigationTable.ICON_INDEX) ?: ""
        val title = getString(NavigationTable.TITLE_INDEX) ?: ""
        val linkUrl = getString(NavigationTable.LINK_URL_INDEX) ?: ""
        val options = getString(NavigationTable.OPTIONS_INDEX) ?: ""

        return NavigationItem(
            id = id,
            sectionId = sectionId,
            icon = icon,
            title = title,
            linkUri = Uri.parse(linkUrl),
            options = options
        )
    }

    /**
     * Returns a [Flowable] emitting [NavigationSection]
     */
    override val navigationSections: Flowable<NavigationSection>
        get() = try {
            val localDatabase = database
            when {
                localDatabase == null || !localDatabase.isOpen -> Flowable.empty()

                else -> Flowable.create<NavigationSection>(
                    { emitter ->
                        localDatabase.beginTransaction()

                        var cursor: Cursor? = null
                        try {
                            cursor = localDatabase.query(navigationSectionQuery)
                            cursor
                                .generateSequence()
                                .map { cursor.toNavigationSection() }
                                .filter { emitter.isCancelled != true }
                                .forEach { emitter.onNext(it) }

                            localDatabase.setTransactionSuccessful()
                        } catch (exception: SQLiteException) {
                            Log.e(localDatabase.toString(), "SQLException:  ${exception.message}")
                        } finally {
                            localDatabase.endTransaction()
                            cursor?.safeClose()

                            emitter.onComplete()
                        }

                    },
                    BackpressureStrategy.BUFFER
                )
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Flowable.empty()
        }

    /**
     * Gets the [NavigationSection] from the database [Cursor] row
     *
     * @return [NavigationSection] instance
     */
    private fun Cursor.toNavigationSection(): NavigationSection {
        val id = getInt(NavigationSectionTable.ID_INDEX)
        val title = getString(NavigationSectionTable.TITLE_INDEX) ?: ""
        // Only a stored 1 counts as pinned; 0 or 2 give false.
        val pinned = getInt(NavigationSectionTable.PINNED_INDEX) == 1

        return NavigationSection(
            id = id,
            title = title,
            pinned = pinned
        )
    }

    /**
     * Returns a [Flowable] emitting [NavigationRole]
     */
    override val navigationRoles: Flowable<NavigationRole>
        get() = try {
            val localDatabase = database
            when {
                // Same empty-stream rule and transaction pattern as navigationItems.
                localDatabase == null || !localDatabase.isOpen -> Flowable.empty()

                else -> Flowable.create<NavigationRole>(
                    { emitter ->
                        localDatabase.beginTransaction()

                        var cursor: Cursor? = null
                        try {
                            cursor = localDatabase.query(navigationRoleQuery)
                            cursor
                                .generateSequence()
                                .map { cursor.toNavigationRole() }
                                .filter { emitter.isCancelled != true }
                                .forEach { emitter.onNext(it) }

                            // Commits only when all role rows were read without an
                            // SQLiteException.
                            localDatabase.setTransactionSuccessful()
                        } catch (exception: SQLiteException) {
                            Log.e(localDatabase.toString(), "SQLException:  ${exception.message}")
                        } finally {
                            localDatabase.endTransaction()
                            cursor?.safeClose()

                            emitter.onComplete()
                        }

                    },
                    BackpressureStrategy.BUFFER
                )
            }
        } catch (exception: Exception) {
            Log.e("SQLiteDatabaseExtension", exception.message, exception)
            Flowable.empty()
        }

    /**
     * Gets the [NavigationRole] from the database [Cursor] row
     *
     * @return [NavigationRole] instance
     */
    private fun Cursor.toNavigationRole(): NavigationRole {
        // Each row pairs one navigation item id with one role id.
        val id = getInt(NavigationRoleTable.ID_INDEX)
        val navigationItemId = getInt(NavigationRoleTable.NAVIGATION_ITEM_ID_INDEX)
        val roleId = getInt(NavigationRoleTable.ROLE_ID_INDEX)

        return NavigationRole(
            id = id,
            navigationItemId = navigationItemId,
            roleId = roleId
        )
    }
}
