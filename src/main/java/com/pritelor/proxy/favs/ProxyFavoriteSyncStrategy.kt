package com.pritelor.proxy.favs

import android.database.Cursor

import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.bus.AppEvent
import com.selbero.azimov.model.bus.EventBus
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.AttendeeFavorites
import com.selbero.azimov.model.userData.EventFavorites
import com.selbero.azimov.model.userData.IndexFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.model.userData.VenueFavorites
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.pojo.FavoriteChange.FavoriteInfo
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Favorite sync strategy. This handles the logic of building the sync payload and processing sync responses.
 * 
 * @param favoriteSyncApi The favorite sync API instance
 * @param eventBus The event bus implementation for favorite change notifications
 * @param coroutineScope The coroutine scope for background operations
 */
class ProxyFavoriteSyncStrategy @JvmOverloads constructor(
    private val favoriteSyncApi: FavoriteSyncApi,
    private val eventBus: EventBus,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
) : FavoriteSyncApi.SyncStrategy {
    
    /**
     * Returns the favorite types this strategy supports.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.favoriteTypes
    
    /**
     * Build JSON payload for unsynchronized favorites.
     */
    override fun getSyncPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject {
        val favorites = JSONObject()
        
        // buildJSONForCursor each preference
        for (key in favoriteTypes) {
            //get table from where to get favorites
            var cursor: Cursor? = null
            // Keys that match none of the four list names leave the cursor null, so that type is
            // left out of the payload.
            when (key) {
                "attendee_list" -> {
                    cursor = AttendeeFavorites.getUnSynchronised()
                }
                "venue_list" -> {
                    cursor = VenueFavorites.getUnSynchronised()
                }
                "index_list" -> {
                    cursor = IndexFavorites.getUnSynchronised()
                }
                "schedule_list" -> {
                    cursor = EventFavorites.getUnSynchronised()
                }
            }
            
            if (cursor != null) {
                buildJSONForCursor(key, favorites, cursor, unsynchronized)
            }
        }
        
        return favorites
    }
    
    /**
     * Process the received response and write to the local database.
     */
    override fun processSyncResponse(
        jsonObject: JSONObject,
        unsynchronized: Map<String, List<Int>>
    ) {
        // Processing runs in the background scope and this method returns at once; callers cannot
        // wait for the writes to finish.
        coroutineScope.launch {
            try {
                val syncedIds: MutableList<String>
                
                //all favorites get synchronised
                if (favoriteSyncApi.useResponse()) {
                    syncedIds = favoriteTypes.toMutableList()
                } else {
                    syncedIds = ArrayList()
                }
                
                //remove the favorite types listed in the proxy config
                val favoritesListTypesToSync: JSONArray =
                    ProxyConfig().favoriteTypesToSync()
                
                for (i in 0 until favoritesListTypesToSync.length()) {
                    //get list name
                    val `val` = favoritesListTypesToSync.get(i)
                    
                    var listName: String? = null
                    
                    when (`val`) {
                        "e" -> {
                            listName = "schedule_list"
                        }
                        "et" -> {
                            listName = "index_list"
                        }
                        "a" -> {
                            listName = "attendee_list"
                        }
                        "v" -> {
                            listName = "venue_list"
                        }
                        else -> {
                            Log.d(
                                TAG, "Cannot process type " + favoritesListTypesToSync.get(i) + "."
                            )
                        }
                    }
                    
                    // A type listed in the proxy config is dropped from syncedIds, so incoming
                    // favorites of that type are not written locally; unknown codes only log and
                    // remove nothing.
                    if (listName != null && syncedIds.contains(listName)) {
                        syncedIds.remove(listName)
                    }
                }
                
                //write incoming favorites
                for (key in syncedIds) {
                    // Without a "favorites" object nothing is written for any type, but the loop
                    // keeps running so the finally block can still mark ids.
                    val favoritesArray = jsonObject.optJSONObject("favorites") ?: continue
                    
                    val toAdd = favoritesArray.optJSONArray(key)
                    if (toAdd != null && toAdd.length() > 0) {
                        val changes =
                            ArrayList<FavoriteInfo>()
                        val db = UserDataBase.getDb()
                        // All writes for one type share a single transaction; endTransaction in
                        // finally rolls it back if any write throws before
                        // setTransactionSuccessful.
                        try {
                            db.beginTransaction()
                            for (i in 0 until toAdd.length()) {
                                var objectId: Long
                                val value: Int
                                var item: JSONObject
                                var timestamp: String?
                                item = toAdd.getJSONObject(i)
                                try {
                                    objectId = item.getLong("object_id")
                                    value = item.getInt("value")
                                    timestamp = item.getString("timestamp")
                                } catch (e: JSONException) {
                                    Log.d(
                                        TAG, "processSyncResponse: Invalid json in favorites array item: " + i + ": " + jsonObject
                                    )
                                    // A malformed item is skipped and logged with the whole
                                    // response, while the remaining items of the same array are
                                    // still written.
                                    continue
                                }
                                
                                // Timestamps may arrive in either of two formats; the UTC parser
                                // is tried first, then ISO 8601. When both fail, the raw string is
                                // stored unchanged.
                                var timestampDate = DateUtil.datetime_from_utc(timestamp)
                                if (timestampDate == null) {
                                    timestampDate = DateUtil.datetimeFromIso8601(timestamp)
                                }
                                
                                if (timestampDate != null) {
                                    // A parsed timestamp is normalised to a UTC ISO string, so
                                    // both accepted formats are stored in the same form.
                                    timestamp = DateUtil.getDatetimeAsUtcIsoString(timestampDate)
                                }
                                
                                var dataObject: DataObject? = null
                                
                                when (key) {
                                    "attendee_list" -> {
                                        val attendee = Attendee(objectId)
                                        AttendeeFavorites.addAttendee(
                                            attendee.serial, 1, value, timestamp, 1
                                        )
                                        dataObject = attendee
                                    }
                                    "venue_list" -> {
                                        val venue = Venue(objectId)
                                        VenueFavorites.addVenue(venue, 1, null, value, timestamp)
                                        dataObject = venue
                                    }
                                    "index_list" -> {
                                        val index = Index(objectId)
                                        IndexFavorites.addIndex(index, 1, value, timestamp)
                                        dataObject = index
                                    }
                                    "schedule_list" -> {
                                        val event = Event(objectId)
                                        val favorite =
                                            SyncFavorite(timestampDate, event, value)
                                        //set events locally
                                        favoriteSyncApi.mFavoriteManager.updateEventFavorites(favorite, 1, null)
                                        dataObject = event
                                    }
                                }
                                
                                // When the key matches no branch, dataObject stays null and a
                                // FavoriteInfo holding null is still added.
                                changes.add(FavoriteInfo(dataObject))
                            }
                            
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                        
                        // The change event is sent on the main thread only after the transaction
                        // for this type has ended, once for each type that had incoming items.
                        withContext(Dispatchers.Main) {
                            sendFavoriteChangeEvent(changes)
                        }
                    }
                }
            } catch (e: JSONException) {
                Log.d(TAG, "Error when reading the favorites sync response: " + e.message)
            } finally {
                //still mark all sent favorites as synchronised even if something goes wrong
                for (key in favoriteTypes) {
                    val syncedIds = unsynchronized[key]
                    if (syncedIds != null && !syncedIds.isEmpty()) {
                        when (key) {
                            "attendee_list" -> {
                                AttendeeFavorites.setSynchronised(syncedIds)
                            }
                            "venue_list" -> {
                                VenueFavorites.setSynchronised(syncedIds)
                            }
                            "index_list" -> {
                                IndexFavorites.setSynchronised(syncedIds)
                            }
                            "schedule_list" -> {
                                EventFavorites.setSynchronised(syncedIds)
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Build an array of favorites stores in the db from this query
     *
     * @param type                       key of the favorite list (e.g. "schedule_list", "index_list", etc.)
     * @param favorites                  json object to put the array of favorites in (with type as key)
     * @param unSynchronisedFavorites    database query result
     * @param unSynchronisedFavoritesIds collects the ids of the favorites put in the payload, by type
     */
    protected fun buildJSONForCursor(
        type: String, favorites: JSONObject, unSynchronisedFavorites: Cursor, unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>
    ) {
        try {
            // An empty cursor adds no key to the payload and no list to the id map; the finally
            // block still closes it.
            if (unSynchronisedFavorites.count == 0) {
                return
            }
            
            //build array with ids
            val favoritesArray = JSONArray()
            
            while (unSynchronisedFavorites.moveToNext()) {
                //favorites database records
                val favoriteId = unSynchronisedFavorites.getInt(0)
                val itemId = unSynchronisedFavorites.getInt(1).toLong()
                val favoriteTime = unSynchronisedFavorites.getString(2)
                val itemValue = unSynchronisedFavorites.getInt(3)
                
                
                // The map is shared across calls for every type, so the list for a type is created
                // once and later favorites of that type are appended to it.
                if (unSynchronisedFavoritesIds[type] == null) {
                    unSynchronisedFavoritesIds[type] = ArrayList()
                }
                
                // The favorite row id, not the item id, is recorded, because setSynchronised later
                // marks rows by these ids.
                unSynchronisedFavoritesIds[type]?.add(favoriteId)
                
                val favoriteObject = JSONObject()
                
                favoriteObject.put("object_id", itemId)
                // The stored UTC time is converted to ISO 8601 for the request, the reverse of the
                // conversion applied to the response.
                favoriteObject.put(
                    "timestamp", DateUtil.iso8601FromDateTime(
                        DateUtil.datetime_from_utc(favoriteTime)
                    )
                )
                favoriteObject.put("value", itemValue)
                
                favoritesArray.put(favoriteObject)
            }
            
            //place favorites inside their type key
            favorites.put(type, favoritesArray)
        } catch (e: JSONException) {
            Log.d(TAG, "Error when building the favorites JSON payload: " + e.message)
        } finally {
            // The cursor is always closed here, including after a JSONException and after the
            // early return for an empty result.
            DatabaseUtil.closeCursor(unSynchronisedFavorites)
        }
    }
    
    /**
     * Send an event so all the modules that work with favorites and need to be refreshed
     * can update their own items.
     *
     * @param changes list of favorites that need updating in other modules
     */
    fun sendFavoriteChangeEvent(changes: List<FavoriteInfo>) {
        // first post on the Otto bus
        BusProvider.post(FavoriteChange(changes, this))
        
        // then post on the event bus
        coroutineScope.launch {
            // Inside this launch block "this" refers to the coroutine scope, so the strategy is
            // named explicitly as the source, matching the one posted to Otto.
            eventBus.invokeEvent(AppEvent.FavChange(FavoriteChange(changes, this@ProxyFavoriteSyncStrategy)))
        }
    }
    
    companion object {
        private const val TAG = "ProxyFavoriteSyncStrategy"
    }
}
