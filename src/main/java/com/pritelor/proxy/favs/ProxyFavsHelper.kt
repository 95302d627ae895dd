/*
 * Converts between short type codes and FavoriteSyncApi.FavoriteObjectType values, and deletes
 * synchronised favorites from the user database. getFavTypes reads the config's code list through
 * getFavTypeFromShortType. removeAllDbFavorites picks a table for the type and, for events when
 * the registrations endpoint is enabled, spares the serials returned by getRegisteredSessions.
 * getRegisteredSessions matches active EventFavorites rows in the user database against the event
 * table in the schedule database. Database errors are logged rather than thrown, so a failure
 * shows up only as an empty set or an unchanged table.
 */
package com.pritelor.proxy.favs

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.Log
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONException

class ProxyFavsHelper(private val config: ProxyConfig) {

    /**
     * Unknown codes and JSON read errors are logged and skipped, and duplicates collapse in the
     * set, so ["a","x","a"] yields just {attendee}.
     */
    fun getFavTypes(): Set<FavoriteSyncApi.FavoriteObjectType> {
        val favs = HashSet<FavoriteSyncApi.FavoriteObjectType>()

        with(config.favoriteTypesToSync()) {
            for (i in 0 until length()) {
                try {
                    with(getString(i)) {
                        val type = getFavTypeFromShortType(this)
                        if (type == null) {
                            myLog("getFavTypes: unable to find favorite type for: $this")
                        } else {
                            favs.add(type)
                        }
                    }
                } catch (e: JSONException) {
                    myLog("getFavTypes: ${e.message}")
                }
            }
        }

        return favs
    }

    /**
     * Matching is exact and case-sensitive, so "E" or "" returns null; this is the inverse of
     * getShortTypeForFavType.
     */
    fun getFavTypeFromShortType(shortType: String): FavoriteSyncApi.FavoriteObjectType? = when (shortType) {
        "a" -> FavoriteSyncApi.FavoriteObjectType.attendee
        "e" -> FavoriteSyncApi.FavoriteObjectType.event
        "v" -> FavoriteSyncApi.FavoriteObjectType.venue
        "et" -> FavoriteSyncApi.FavoriteObjectType.index
        else -> null
    }

    /**
     * The when has no else branch, so it compiles only while every FavoriteObjectType value is
     * covered; a new value must also be added here and to the table choice in
     * removeAllDbFavorites.
     */
    fun getShortTypeForFavType(favType: FavoriteSyncApi.FavoriteObjectType): String = when (favType) {
        FavoriteSyncApi.FavoriteObjectType.event -> "e"
        FavoriteSyncApi.FavoriteObjectType.index -> "et"
        FavoriteSyncApi.FavoriteObjectType.venue -> "v"
        FavoriteSyncApi.FavoriteObjectType.attendee -> "a"
    }

    fun removeAllDbFavorites(
        favType: FavoriteSyncApi.FavoriteObjectType,
        userDb: SQLiteDatabase,
        scheduleDb: SQLiteDatabase,
        eventCode: String,
        exclude: Set<Long> = emptySet()
    ) {
        // The caller's exclude set is copied so that adding registered sessions never changes it.
        val serialsToExclude = HashSet<Long>()

        if (exclude.isNotEmpty()) {
            serialsToExclude.addAll(exclude)
        }

        // Registered sessions are spared only for event favorites, and only when the config
        // enables the registrations endpoint.
        if (favType == FavoriteSyncApi.FavoriteObjectType.event && config.useRegistrationsEndpoint()) {
            with(getRegisteredSessions(userDb, scheduleDb, eventCode)) {
                serialsToExclude.addAll(this)
            }
        }

        // Serials {5, 9} give "serial NOT IN (5,9) AND synchronised_ext = 1", with the order
        // following the HashSet; an empty set leaves only the flag test, so no empty IN list is
        // built.
        val prefix = if (serialsToExclude.isNotEmpty())
            "serial NOT IN (${TextUtils.join(",", serialsToExclude)}) AND "
        else ""

        // Only rows flagged synchronised_ext = 1 are deleted; other rows stay.
        val whereClause = "${prefix}synchronised_ext = 1"
        val table = when (favType) {
            FavoriteSyncApi.FavoriteObjectType.event -> {
                "EventFavorites"
            }
            FavoriteSyncApi.FavoriteObjectType.index -> {
                "IndexFavorites"
            }
            FavoriteSyncApi.FavoriteObjectType.venue -> {
                "VenueFavorites"
            }
            FavoriteSyncApi.FavoriteObjectType.attendee -> {
                "AttendeeFavorites"
            }
        }

        // Errors are logged and swallowed, so the caller cannot tell whether any rows were
        // removed.
        try {
            userDb.delete(table, whereClause, null)
        } catch (e: SQLiteException) {
            myLog("processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: ${e.message}")
        } catch (e: IllegalStateException) {
            myLog("processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: ${e.message}")
        }
    }

    /**
     * Works in two steps: it collects the serials of active favorites for eventCode, then keeps
     * those whose event row has a non-zero registration_requirement. For example, favorites 3 and
     * 7 with only 7 requiring registration give {7}.
     */
    fun getRegisteredSessions(userDb: SQLiteDatabase, scheduleDb: SQLiteDatabase, eventCode: String): Set<Long> {
        val favs = HashSet<Long>()

        var cursor: Cursor? = null
        var eventCursor: Cursor? = null

        try {
            cursor = userDb.query(
                "EventFavorites",
                arrayOf("serial"),
                "pid = ? AND active <> 0",
                arrayOf(eventCode),
                null,
                null,
                null
            )

            val eventFavorites = ArrayList<Long>().apply {
                while (cursor.moveToNext()) {
                    add(cursor.getLong(0))
                }
            }

            // The second query is skipped when there are no favorites, so an empty IN list is
            // never built.
            if (eventFavorites.isNotEmpty()) {
                // The list's toString gives "[3, 7]", and dropping the first and last characters
                // leaves "3, 7" for the IN clause.
                val eventFavoritesArrayString = eventFavorites.toString().let {
                    it.substring(1, it.length - 1)
                }

                eventCursor = scheduleDb.query(
                    "event",
                    arrayOf("serial"),
                    "registration_requirement <> 0 AND serial IN ($eventFavoritesArrayString)",
                    null,
                    null,
                    null,
                    null
                )

                while (eventCursor.moveToNext()) {
                    favs.add(eventCursor.getLong(0))
                }
            }

        } catch (e: SQLiteException) {
            myLog("getRegisteredSessions: ${e.message}")
        } catch (e: IllegalStateException) {
            myLog("getRegisteredSessions: ${e.message}")
        } finally {
            // Both cursors are passed for closing, whichever step failed.
            DatabaseUtil.closeCursor(cursor)
            DatabaseUtil.closeCursor(eventCursor)
        }

        return favs
    }

    /**
     * This is a direct pass-through of the config flag.
     */
    fun syncWithEB(): Boolean {
        return config.syncFavoritesWithEB()
    }

    private fun myLog(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        private const val TAG = "ProxyFavsHelper"
    }
}
