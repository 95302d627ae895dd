/*
 * Syncs the user's external favorites with a proxy server and writes the server's answer into the
 * local databases, falling back to the inherited sync when external sync is off or no types apply.
 * sendSyncRequest checks connectivity and config, then launches sendSyncRequestAsync on the IO
 * coroutine scope. That method gathers unsynced rows per type through
 * getUnsyncedFavoritesForFavType, posts them, and hands the response to processResponse.
 * processResponse applies it inside one transaction on the user-data database, optionally prunes
 * stale favorites, then posts a change event. The listener hears the outcome through onFinish, or
 * through the inherited sync when the helper asks for an eventbase sync afterwards.
 */
package com.pritelor.proxy.favs

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import com.pritelor.config.CONFIG
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.userData.IndexFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.model.userData.VenueFavorites
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.SyncPackage
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Class to handle the communication between the app and the server for external favorites
 */
open class ProxyFavoriteSyncApi(
    internal val proxyFavoriteSyncService: FavoriteSyncService = ProxyFavoriteSyncService(),
    private val config: ProxyConfig = ProxyConfig(),
    protected val favsHelper: ProxyFavsHelper = ProxyFavsHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job()),
    internal val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
    internal val proxyHelper: ProxyHelper = ProxyHelper(),
) : FavoriteSyncApi() {

    /**
     * Companion Object
     */
    companion object {

        /**
         * Tag value
         */
        private const val TAG = "ProxyFavoriteSyncApi"

    }

    /**
     * Builds a new strategy on every call, sharing this API's event bus and coroutine scope.
     */
    override fun getSyncStrategy(): FavoriteSyncApi.SyncStrategy {
        return ProxyFavoriteSyncStrategy(this, this.eventBus, this.coroutineScope)
    }

    override fun sendSyncRequest(onFinishListener: OnFinishListener?) {
        // With no connection it returns before anything is launched, and the listener is never
        // called.
        if (!NetworkUtil.internetConnectedOrAlert()) {
            return
        }

        val favTypeList = favsHelper.getFavTypes()
        // Both the config flag and a non-empty type set are required; otherwise the whole request
        // takes the inherited sync path and the proxy is not contacted.
        if (CONFIG.isExternalSyncEnabled() && favTypeList.isNotEmpty()) {
            // launch returns at once, and the listener is later invoked from a Dispatchers.IO
            // thread, so callers must not assume the main thread.
            coroutineScope.launch {
                // The instance is passed in explicitly, so a subclass overriding the open methods
                // changes what this coroutine does.
                sendSyncRequestAsync(favTypeList, this@ProxyFavoriteSyncApi, onFinishListener)
            }
        } else {
            super.sendSyncRequest(onFinishListener)
        }
    }

    /**
     * Sends the favorites of the types changed since the last sync to the proxy and applies its
     * answer, the user's whole favorites list, to the local database; then syncs with eventbase
     * too when the proxy config asks for it. The listener hears whether the proxy sync worked.
     */
    protected suspend fun sendSyncRequestAsync(
        favTypes: Set<FavoriteSyncApi.FavoriteObjectType>,
        api: ProxyFavoriteSyncApi,
        onFinishListener: OnFinishListener?,
    ) {
        // Flattens the per-type lists into one request body; for example, two unsynced events and
        // one unsynced venue give a three-item list.
        val unsynced = favTypes.flatMap { api.getUnsyncedFavoritesForFavType(it) }
        // Only a ProxyHttpErrorException is turned into a user message and reported as failure;
        // other exceptions propagate out of the coroutine.
        val response = try {
            api.proxyFavoriteSyncService.syncFavorites(unsynced)
        } catch (e: ProxyHttpErrorException) {
            api.proxyHttpMessageHandler.handleResponse(e.requestUrl, e.errorCode, e.writeMethod, e.fallbackErrorMessage)
            api.onFinish(onFinishListener, false)
            return
        }
        // A response carrying an error code counts as failure even if it also lists favorites, and
        // nothing is written locally.
        if (response.errorCode != null) {
            Log.d(TAG, "sendSyncRequestAsync: ${response.errorCode} ${response.msg}")
            api.onFinish(onFinishListener, false)
            return
        }
        // Only a SQLiteException from the write counts as failure; processResponse swallows
        // IllegalStateException, so that case still reaches the success branch.
        try {
            api.processResponse(response, unsynced, true)
        } catch (e: SQLiteException) {
            api.onFinish(onFinishListener, false)
            return
        }
        // When the helper asks for an eventbase sync, the listener's result comes from the
        // inherited sync instead, so the listener is still called once on this path.
        if (api.favsHelper.syncWithEB()) {
            api.syncWithEventbase(onFinishListener)
        } else {
            api.onFinish(onFinishListener, true)
        }
    }

    /**
     * Send favorites to eventbase server
     * @param onFinishListener
     */
    protected fun syncWithEventbase(onFinishListener: OnFinishListener?) {
        // Calls the base implementation directly, skipping this class's override so the call does
        // not loop back into the proxy path.
        super.sendSyncRequest(onFinishListener)
    }

    /**
     * Method to get the list of all external favorites that have not been synced yet
     * @param favType type of favorite
     * @return list of [ProxyFavsItem]s
     */
    @SuppressLint("Range")
    protected open fun getUnsyncedFavoritesForFavType(favType: FavoriteSyncApi.FavoriteObjectType): List<ProxyFavsItem> {
        val itemList = mutableListOf<ProxyFavsItem>()
        // Columns are read by position: 1 is the serial, 2 the UTC datetime and 3 the value. A
        // null cursor yields an empty list.
        val cursor = SyncPackage().getUnsyncedExternalByType(favType)
        // use closes the cursor even when rows are skipped with continue or an exception is
        // thrown.
        cursor?.use {
            while (it.moveToNext()) {
                val serial = it.getInt(1).toLong()
                val datetimeString = DateUtil.datetime_from_utc(it.getString(2))
                // A row whose timestamp cannot be parsed, or formats to an empty string, is
                // skipped and stays unsynced locally.
                val isoString = datetimeString?.let { dateTime ->
                    DateUtil.iso8601FromDateTime(dateTime)
                }?.takeIf { iso -> iso.isNotEmpty() } ?: continue
                val value = it.getString(3)

                // The server identifies objects by their original serial, so a local row without
                // that mapping is not sent.
                val originalSerial = mFavoriteManager.getOriginalSerialFromSerial(favType, serial)
                if (originalSerial.isNullOrEmpty()) {
                    continue
                }

                // The model object is built only to read its details display type, which is sent
                // as the subtype.
                val favoriteObject = when (favType) {
                    FavoriteSyncApi.FavoriteObjectType.event -> Event(serial)
                    FavoriteSyncApi.FavoriteObjectType.index -> Index(serial)
                    FavoriteSyncApi.FavoriteObjectType.venue -> Venue(serial)
                    FavoriteSyncApi.FavoriteObjectType.attendee -> Attendee(serial)
                }

                // A favorite type with no short code from the helper drops the row.
                val shortType = favsHelper.getShortTypeForFavType(favType) ?: continue
                val subType = favoriteObject.detailsDisplayType
                val item = ProxyFavsItem(
                    originalSerial,
                    isoString,
                    shortType,
                    subType,
                    value,
                    null,
                )

                itemList.add(item)
            }
        }

        // Skipped rows leave no trace here, so they remain unsynced and are read again on the next
        // sync.
        return itemList
    }

    /**
     * Applies the favorites from the server response to the local database
     * @param favsResponse
     * @param originalUnsyncedFavItemList
     * @param isActiveFavoritesOnly
     */
    protected open fun processResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        isActiveFavoritesOnly: Boolean
    ) {
        // If either database is unavailable, the method returns without writing anything or
        // sending a change event.
        val db = UserDataBase.getDb() ?: return
        val database = com.pritelor.core.util.Product().get(DatabaseComponent::class)
            .scheduleDatabaseUseCase().currentDatabase()
        val scheduleDb = (database?.raw() as? SQLiteDatabase) ?: return

        // Collects every applied favorite so one change event can be sent after the transaction.
        val favoritesInfoList = mutableListOf<FavoriteChange.FavoriteInfo>()

        // Per-type sets of serials written from this response, later handed to the pruning step.
        val processedEventIds: MutableSet<Long> = mutableSetOf()
        val processedIndexIds: MutableSet<Long> = mutableSetOf()
        val processedAttendeeIds: MutableSet<Long> = mutableSetOf()
        val processedVenueIds: MutableSet<Long> = mutableSetOf()

        try {
            // All writes below, including pruning, share this one transaction on the user-data
            // database.
            db.beginTransaction()

            // Re-reads the unsynced rows now, inside the transaction, because favorites may have
            // changed while the request was in flight.
            val unsyncedFavItemList = favsHelper.getFavTypes().map { favType ->
                getUnsyncedFavoritesForFavType(favType)
            }.reduce { acc, list -> acc + list }

            // Keeps only the local changes made after the request was built, matched on type,
            // subtype and objectId. If A and B were sent and A, B and C are unsynced now, the
            // result is C.
            val filteredOriginalUnsyncedFavItemList = unsyncedFavItemList.removeAllSimilarItems(originalUnsyncedFavItemList)
            // Drops server entries for those newer local changes so the server's older state does
            // not overwrite them. Continuing the example, an entry for C is skipped while A and B
            // are applied.
            val filteredFavResponseFavItemList = favsResponse.favsList.removeAllSimilarItems(filteredOriginalUnsyncedFavItemList)

            filteredFavResponseFavItemList.forEach { favResponseFavItem ->
                val favType = favsHelper.getFavTypeFromShortType(favResponseFavItem.type)
                // The log shows the subtype, although the lookup used the short type.
                if (favType == null) {
                    Log.d(TAG, "Unable to resolve FavoriteObjectType for ${favResponseFavItem.subtype}.")
                    return@forEach
                }

                // Maps the server id back to a local serial; null or -1 means the object is not in
                // local data, and the item is skipped.
                val serial =
                    mFavoriteManager.getSerialFromOriginalSerial(
                        favType,
                        favResponseFavItem.objectId,
                    )

                if (serial == null || serial == -1L) {
                    Log.d(TAG, "No serial found for original serial ${favResponseFavItem.objectId}.")
                    return@forEach
                }

                val errorCode = favResponseFavItem.errorCode

                // A missing or zero error code counts as success.
                val hasError = errorCode != null && errorCode != 0

                // On success the favorite flag is 1; on error it is 0. The event branch does not
                // use this flag.
                val isFavorite = if (hasError) 0 else 1

                // On success the sync state is 2, so the row no longer reads as unsynced; on error
                // it is 0.
                val isSynced = if (hasError) 0 else 2

                // A non-numeric value is stored as 0, for example "3" gives 3 and "" gives 0.
                val favValue = favResponseFavItem.value.toIntOrNull() ?: 0

                // Each item gets its own timestamp. Events receive the Date itself, while the
                // other types receive its toString text.
                val date = Date()

                when (favType) {
                    FavoriteSyncApi.FavoriteObjectType.event -> {
                        val event = Event(serial)
                        mFavoriteManager.updateEventFavorites(
                            SyncFavorite(date, event, favValue),
                            isSynced,
                            null,
                        )
                        favoritesInfoList.add(FavoriteChange.FavoriteInfo(event))
                        // The serial is recorded even when the server reported an error for it, so
                        // it still counts as processed when pruning.
                        processedEventIds.add(serial)
                    }

                    FavoriteSyncApi.FavoriteObjectType.index -> {
                        val index = Index(serial)
                        IndexFavorites.addIndex(
                            index,
                            isFavorite,
                            favValue,
                            date.toString(),
                            isSynced,
                        )
                        favoritesInfoList.add(FavoriteChange.FavoriteInfo(index))
                        processedIndexIds.add(serial)
                    }

                    FavoriteSyncApi.FavoriteObjectType.attendee -> {
                        mFavoriteManager.addAttendee(
                            serial,
                            isFavorite,
                            favValue,
                            date.toString(),
                            isSynced,
                        )

                        val attendee = Attendee(serial)
                        favoritesInfoList.add(FavoriteChange.FavoriteInfo(attendee))
                        processedAttendeeIds.add(serial)
                    }

                    FavoriteSyncApi.FavoriteObjectType.venue -> {
                        val venue = Venue(serial)
                        VenueFavorites.addVenue(
                            venue,
                            isFavorite,
                            favValue,
                            date.toString(),
                            isSynced,
                        )
                        favoritesInfoList.add(FavoriteChange.FavoriteInfo(venue))
                        processedVenueIds.add(serial)
                    }
                }
            }

            // Pruning only makes sense when the response is the user's whole list;
            // sendSyncRequestAsync always passes true.
            if (isActiveFavoritesOnly) {
                val appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)
                // Without an event code no pruning happens at all.
                val eventCode = appInfoProvider.getAppInfo().eventCode

                if (eventCode != null) {
                    // Remove any favorite that is no longer active
                    if (processedEventIds.isNotEmpty()) {
                        // A type with no processed serials is skipped, so an empty answer for a
                        // type never reaches removeAllDbFavorites for that type.
                        favsHelper.removeAllDbFavorites(
                            FavoriteSyncApi.FavoriteObjectType.event,
                            db,
                            scheduleDb,
                            eventCode,
                            processedEventIds,
                        )
                    }

                    if (processedIndexIds.isNotEmpty()) {
                        favsHelper.removeAllDbFavorites(
                            FavoriteSyncApi.FavoriteObjectType.index,
                            db,
                            scheduleDb,
                            eventCode,
                            processedIndexIds,
                        )
                    }

                    if (processedAttendeeIds.isNotEmpty()) {
                        favsHelper.removeAllDbFavorites(
                            FavoriteSyncApi.FavoriteObjectType.attendee,
                            db,
                            scheduleDb,
                            eventCode,
                            processedAttendeeIds,
                        )
                    }

                    if (processedVenueIds.isNotEmpty()) {
                        favsHelper.removeAllDbFavorites(
                            FavoriteSyncApi.FavoriteObjectType.venue,
                            db,
                            scheduleDb,
                            eventCode,
                            processedVenueIds,
                        )
                    }

                }
            }

            // Marked successful only after every write; a SQLiteException or IllegalStateException
            // is logged and the whole batch rolls back in endTransaction. A SQLiteException is then
            // rethrown to the caller.
            db.setTransactionSuccessful()
        } catch (ex: SQLiteException) {
            // After logging, the exception is rethrown while finally still ends the transaction,
            // and no change event is sent.
            Log.d(TAG, "processResponse: ${ex.message}")
            throw ex
        } catch (ex: IllegalStateException) {
            // Swallowed, so the method returns normally, still sends the change event, and the
            // caller reports success.
            Log.d(TAG, "processResponse: ${ex.message}")
        } finally {
            db.endTransaction()
        }

        // Sent after the transaction ends, even when it rolled back on an IllegalStateException,
        // so listeners may be told of changes that were not kept.
        sendFavoriteChangeEvent(favoritesInfoList)
    }

    /**
     * Method executed on favorite sync finish
     * @param onFinishListener to receive the sync finish event
     * @param success true if it was successful, false otherwise
     */
    protected fun onFinish(
        onFinishListener: OnFinishListener?,
        success: Boolean,
    ) {
        // A null listener makes this a no-op.
        onFinishListener?.onFinish(success)
    }

    /**
     * Declared as a member extension, so it is callable only where this class is in scope. With
     * nothing to remove it returns the receiver itself; otherwise it returns a new filtered list,
     * comparing every pair of items.
     */
    fun List<ProxyFavsItem>.removeAllSimilarItems(itemsToRemove: List<ProxyFavsItem>): List<ProxyFavsItem> {
        if (itemsToRemove.isEmpty()) {
            return this
        }

        return this.filter { element -> !itemsToRemove.any { it.type == element.type && it.subtype == element.subtype && it.objectId == element.objectId } }
    }

}
