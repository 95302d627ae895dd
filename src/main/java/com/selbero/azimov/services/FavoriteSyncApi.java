/*
 * Synchronises the user's locally stored favorites with a remote favorites endpoint. syncFavorites
 * checks that the endpoint is enabled, the attendee is logged in and no database is packaged or
 * updating, then hands sendSyncRequest to a serial thread. Only one sync runs at a time, and
 * callers that arrive meanwhile are queued and served together by one follow-up sync. A
 * SyncStrategy, chosen per request by whether voting is enabled, builds the payload from
 * unsynchronised rows and records their row ids in a shared map. After a successful request it
 * applies the favorites and marks those rows synchronised, and results reach the app as
 * FavoriteChange and OnFavoriteSyncFinished bus posts.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.pritelor.core.bus.BusAppComponent;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.bus.AppEvent;
import com.selbero.azimov.model.bus.EventBus;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.voting.VotingConfiguration;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service that communicate with the api for sync favorite
 */
public class FavoriteSyncApi {
    /**
     * Preference key handed to every request as its last-successful-timestamp key; getLastSyncDate
     * reads it back and parses it as a UTC date.
     */
    public static final String PREF_FAVORITES_SYNC_LAST_TIMESTAMP = "PREF_FAVORITES_SYNC_LAST_TIMESTAMP";
    /**
     * Preference key for the sync version: its stored value is sent as "version" in post payloads,
     * the key is handed to post requests, and getLastVersion reads it.
     */
    public static final String PREF_FAVORITES_SYNC_VERSION = "PREF_FAVORITES_SYNC_VERSION";
    /**
     * Used by DefaultSyncStrategy to store returned schedule favorites; the other favorite types
     * are written through static favorites helpers instead.
     */
    public final FavoriteManager mFavoriteManager;
    /**
     * App-wide event bus taken from the BusAppComponent; sendFavoriteChangeEvent dispatches
     * FavChange events on it asynchronously.
     */
    public final EventBus eventBus;
    public boolean mIsSyncing;

    /**
     * Key read from each entry of a sync response; it equals the default object_id name
     * JSONBuilder writes into outgoing entries.
     */
    protected final static String JSON_OBJECT_ID = "object_id";

    private static final String TAG = "FavoriteSyncApi";

    /**
     * Cached singleton, null until getInstance first runs or after clearInstance.
     */
    protected static FavoriteSyncApi INSTANCE;

    /**
     * These are final fields initialised with string literals, so they are constant variables and
     * can serve as case labels in the strategies' switch statements; a non-constant initialiser
     * would stop those switches compiling. They are also the JSON keys of the per-type arrays.
     */
    public final String DEFAULT_SCHEDULE_LIST = "schedule_list";
    public final String DEFAULT_INDEX_LIST = "index_list";
    public final String DEFAULT_VENUE_LIST = "venue_list";
    public final String DEFAULT_ATTENDEE_LIST = "attendee_list";

    /**
     * The order here is the order in which DefaultSyncStrategy builds payload sections and applies
     * response sections.
     */
    private final String[] favoriteTypes = new String[]{
            DEFAULT_SCHEDULE_LIST,
            DEFAULT_INDEX_LIST,
            DEFAULT_VENUE_LIST,
            DEFAULT_ATTENDEE_LIST
    };

    /**
     * Handle of a delayed retry scheduled by syncFavorites; each call cancels it first, so a newer
     * call replaces any waiting retry.
     */
    private Disposable retryDisposable = null;

    /**
     * True while a sync is in flight; it is set and cleared only while holding the queue monitor,
     * so a caller is either queued or starts the sync, never lost between the two.
     */
    private final AtomicBoolean syncing = new AtomicBoolean();
    /**
     * Listeners of calls that arrived while a sync was running; the finishing sync drains them and
     * starts one more sync for all of them.
     */
    private final Queue<OnFinishListener> queue = new ConcurrentLinkedQueue<>();

    // get instance
    public static FavoriteSyncApi getInstance() {
        // The instance comes from Product rather than from this class's constructor; after
        // clearInstance the next call fetches it again.
        if (INSTANCE == null) {
            INSTANCE = Product.getInstance().getFavoriteSyncApi();
        }

        return INSTANCE;
    }

    // clear the instance
    public static void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Both dependencies are resolved through the Product singleton, so it must be set up before
     * this constructor runs.
     */
    public FavoriteSyncApi() {
        eventBus = Product.getInstance().getAppComponent(BusAppComponent.class).getEventBus();
        mFavoriteManager = new FavoriteManager();
    }

    /**
     * If this api is enabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        // Checked first by syncFavorites; when false, the sync is skipped but the listener is told
        // success.
        return EbApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Whether favorites are syncable
     *
     * @return boolean
     */
    public boolean isSyncable() {
        return true;
    }

    /**
     * If use response
     *
     * @return boolean
     */
    public boolean useResponse() {
        // Read by both strategies before applying a response's favorites; when false the favorites
        // are ignored, but the rows that were sent are still marked synchronised.
        return true;
    }

    /**
     * Get boolean of auto sync on favorite is enabled
     *
     * @return boolean
     */
    public boolean isAutoSyncOnFavoriteEnabled() {
        // whether to sync immediately when a favorite is clicked.
        return CONFIG.favoriteSyncOnClick();
    }

    /**
     * Get sync favorite strategy
     *
     * @return {@link SyncStrategy}
     */
    protected SyncStrategy getSyncStrategy() {
        // A fresh configuration is read on every request, so a change to voting takes effect on
        // the next sync.
        final VotingConfiguration conf = new VotingConfiguration();
        // With voting on, only index favorites of the voting display type are synced, under the
        // vote_list key; otherwise all four favorite types are synced.
        return conf.isVotingEnabled() ?
                new VoteSyncStrategy(conf.getVotingDetailsDisplayType()) :
                new DefaultSyncStrategy();
    }

    /**
     * Get all favorite list existed in application
     *
     * @return String[]
     */
    public String[] getFavoriteTypes() {
        // Returns the backing array itself, so a caller that modifies it changes the types every
        // later DefaultSyncStrategy uses.
        return favoriteTypes;
    }

    /**
     * Syncs the favorites with the api
     *
     * @param onFinishListener callback
     */
    public void syncFavorites(final OnFinishListener onFinishListener) {
        // Cancel any delayed retry first; if this call also finds a database update running, it
        // schedules a new one.
        if (retryDisposable != null) {
            retryDisposable.dispose();
            retryDisposable = null;
        }

        // A disabled endpoint reports success and returns before the syncing flag is taken, so
        // nothing is queued.
        if (!isEnabled()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(true);
            }
            return;
        }

        // A logged-out user ends the call with false, also before any queueing.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(false);
            }
            return;
        }

        // Update states are sampled once, before the lock, and drive the early exit further down.
        final DatabaseComponent databaseComponent = Product.getInstance().getAppComponent(DatabaseComponent.class);
        final boolean isAttendeeUpdating = databaseComponent.attendeeDatabaseUpdateUseCase().isUpdating();
        final boolean isScheduleUpdating = databaseComponent.scheduleDatabaseUpdateUseCase().isUpdating();

        // The check-and-set of syncing and the queueing share one monitor with the drain in
        // wrappedListener, so no caller can slip in between a sync finishing and the flag
        // clearing.
        synchronized (queue) {
            if (syncing.getAndSet(true)) {
                // A sync is already running: park a null-safe wrapper and return; this caller is
                // answered by the follow-up sync started when the current one finishes.
                queue.add(new OnFinishListener() {
                    @Override
                    public void onFinish(Boolean success) {
                        if (onFinishListener != null) {
                            onFinishListener.onFinish(success);
                        }
                    }
                });
                return;
            }

            // Runs when the request completes: it answers this caller, then takes every queued
            // listener and clears syncing in one locked step. If any were queued, it starts one
            // more sync and reports that single result to all of them; for example, three calls
            // during a sync produce one extra request and three callbacks.
            final OnFinishListener wrappedListener = new OnFinishListener() {

                @Override
                public void onFinish(Boolean success) {
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(success);
                    }

                    List<OnFinishListener> list;
                    synchronized (queue) {
                        list = new LinkedList<>(queue);
                        queue.clear();
                        // syncing must be cleared before the follow-up syncFavorites call below,
                        // otherwise that call would itself be queued and never run.
                        syncing.set(false);
                    }
                    if (list.size() > 0) {
                        syncFavorites(new OnFinishListener() {
                            @Override
                            public void onFinish(Boolean success) {
                                for (OnFinishListener onFinishListener : list) {
                                    onFinishListener.onFinish(success);
                                }
                            }
                        });
                    }
                }

            };

            // A packaged database or a running schedule or attendee update blocks syncing. Without
            // a listener, an update in progress schedules a retry in five seconds; with a
            // listener, it gets false at once; a packaged database with no update and no listener
            // simply ends.
            if (Database.isDbPackaged() || isScheduleUpdating || isAttendeeUpdating) {
                if (onFinishListener == null && (isScheduleUpdating || isAttendeeUpdating)) {
                    // When no listener is given and the databases are updating, retry after 5 seconds
                    retryDisposable =
                            ThreadManager.computation().getScheduler().scheduleDirect(() -> {
                                syncFavorites(null);
                            }, 5, TimeUnit.SECONDS);
                } else if (onFinishListener != null) {
                    onFinishListener.onFinish(false);
                }
                // Release the flag taken above, since no request will complete to clear it through
                // wrappedListener.
                syncing.set(false);
                return;
            }

            // Building and sending happen on the serial thread; wrappedListener clears syncing
            // when the request reports back.
            ThreadManager.serial().run(() -> sendSyncRequest(wrappedListener));
        }

    }

    /**
     * Builds the sync message for all favorites types and
     * start an {@link EbApiRequest} for them
     */
    protected void sendSyncRequest(final OnFinishListener onFinishListener) {
        // The same strategy instance both builds the payload and processes the result, and the
        // objectIds map carries the sent row ids from one step to the other.
        final SyncStrategy syncStrategy = getSyncStrategy();

        // Filled by getSyncPayload with the local row ids of every favorite sent, keyed by
        // favorites type; processSyncResponse marks exactly those rows synchronised.
        final Map<String, List<Integer>> objectIds = new HashMap<>();
        final JSONObject payload = new JSONObject();
        JSONObject favoritesPayload = syncStrategy.getSyncPayload(objectIds);

        ApiRequest request = EbApiRequest.with(EbApiEndpoint.favorite_sync);
        // The payload has no section only when every cursor was null or empty, and then a get
        // fetches the server's full data instead of posting.
        if (favoritesPayload.length() == 0) {
            // if there's no payload, use a GET to get all data from the api
            request.asGet();
        } else {

            // With org.json, putting a null value removes the key, so before any version is stored
            // the post carries only "favorites"; afterwards it carries the stored version as well.
            String version = Prefs.getInstance().get(PREF_FAVORITES_SYNC_VERSION, null);
            request.withVersionPrefKey(PREF_FAVORITES_SYNC_VERSION);

            // A JSON failure here is only logged, and the request still goes out with whatever
            // fields were added.
            try {
                payload.put("version", version);
                payload.put("favorites", favoritesPayload);
            } catch (JSONException e) {
                Log.d(TAG, "JSONException: " + e.getMessage());
            }

            request.withJSONObject(payload);
        }

        request.withJsonObjectListener((success, req, payloadFromNetwork) -> {
            // On failure or an empty body nothing is processed, so the rows stay unsynchronised
            // and are collected again by the next sync.
            if (success && payloadFromNetwork != null) {
                // For a get the server's payload is applied; for a post the strategy processes the
                // payload this request sent, whose favorites section holds the same per-type
                // arrays of object_id, value and timestamp entries the response parser reads.
                JSONObject resultPayload = request.method().equals("GET") ? payloadFromNetwork : payload;
                syncStrategy.processSyncResponse(resultPayload, objectIds);
            }
            // Posted on every completion, successful or not, before the caller's listener runs.
            BusProvider.post(new OnFavoriteSyncFinished(success));
            if (onFinishListener != null) {
                onFinishListener.onFinish(success);
            }
        });
        request.withLastSuccessfulTimestampPrefKey(PREF_FAVORITES_SYNC_LAST_TIMESTAMP)
                .startRequest();

    }

    /**
     * Sends a favoriteChange event to the app
     *
     * @param favoriteInfoList the list of objects that have changed their favorite state
     */
    protected void sendFavoriteChangeEvent(final List<FavoriteChange.FavoriteInfo> favoriteInfoList) {
        // Two separate FavoriteChange objects carry the same list: one is posted on BusProvider,
        // the other is wrapped in AppEvent.FavChange and dispatched asynchronously on the event
        // bus.
        BusProvider.post(new FavoriteChange(favoriteInfoList, this));
        eventBus.invokeEventAsync(new AppEvent.FavChange(new FavoriteChange(favoriteInfoList, this)));
    }

    /**
     * Builds a JSON object representing all favorites from a {@link Cursor} of an
     * UserData table
     *
     * @param apiParamType a String representing the name the cursor table will have in the
     * api message
     * @param outMessage   is the JSONObject holding the payload
     * @param cursor       the {@link Cursor}
     * @param objectIds    Result object IDs
     */
    protected void buildJSONForCursor(final String apiParamType, final JSONObject outMessage,
                                      final Cursor cursor, final Map<String, List<Integer>> objectIds) {
        // Overload that keeps every row of the cursor by using a MatchAllFilter.
        buildJSONForCursor(apiParamType, outMessage, cursor, objectIds, new MatchAllFilter());
    }

    /**
     * Builds a JSON object representing all favorites from a {@link Cursor} of an
     * UserData table
     *
     * @param apiParamType a String representing the name the cursor table will have in the
     * api message
     * @param outMessage   is the JSONObject holding the payload
     * @param cursor       the {@link Cursor}
     * @param objectIds    Result object IDs
     */
    protected void buildJSONForCursor(final String apiParamType, final JSONObject outMessage,
                                      final Cursor cursor, final Map<String, List<Integer>> objectIds,
                                      final FavoriteFilter filter) {

        // iterate through the cursor and build the payload
        try {
            // A null or empty cursor adds no key to outMessage and no ids to objectIds; the cursor
            // is still closed in finally.
            if (cursor != null && cursor.getCount() > 0) {
                JSONBuilder favoriteJSONBuilder = new JSONBuilder();
                // Names come from a default JSONBuilder, so entries use the keys object_id,
                // object_subtype, timestamp and value.
                String bjObjectId = favoriteJSONBuilder.getNameForField(FavoriteSyncField.object_id);
                String bjObjectSubType = favoriteJSONBuilder.getNameForField(FavoriteSyncField.object_subtype);
                String bjTimestamp = favoriteJSONBuilder.getNameForField(FavoriteSyncField.timestamp);
                String bjValue = favoriteJSONBuilder.getNameForField(FavoriteSyncField.value);
                JSONArray jsonArray = new JSONArray();
                // The array is put into outMessage after the loop even when the filter rejects
                // every row, so a non-empty cursor always yields a key, possibly with an empty
                // array, which turns the request into a post.
                while (cursor.moveToNext()) {
                    // Columns are read by position: row id, object id, created timestamp string,
                    // favorite value; the object id is read as an int and widened to long.
                    int rowId = cursor.getInt(0);
                    long objectId = cursor.getInt(1);
                    String createdTimestamp = cursor.getString(2);
                    int value = cursor.getInt(3);

                    // Rows rejected by the filter are neither sent nor recorded, so they stay
                    // unsynchronised.
                    if (filter.matches(objectId)) {
                        // The list is created on the first matching row and sized to the cursor's
                        // row count, which is an upper bound on the matches.
                        if (objectIds.get(apiParamType) == null) {
                            // if there are no object_id in the map for the selected api param type
                            objectIds.put(apiParamType, new ArrayList<>(cursor.getCount()));
                        }

                        // ads the row id to the objectIds map that will be used to reset the synchronised value
                        objectIds.get(apiParamType).add(rowId);

                        // creates the json entry in the array
                        JSONObject favoriteEntryJson = new JSONObject();
                        favoriteEntryJson.put(bjObjectId, objectId);
                        // Only index_list entries get object_subtype, set to the details display
                        // type that IndexFavorites returns for the object id.
                        if (DEFAULT_INDEX_LIST.equals(apiParamType)) {
                            favoriteEntryJson.put(bjObjectSubType,
                                    IndexFavorites.getDetailsDisplayTypeForSerial(objectId));
                        }
                        // The stored UTC timestamp string is sent converted to ISO 8601.
                        favoriteEntryJson.put(bjTimestamp, DateUtil.getIso8601FromUtcTimestamp(createdTimestamp));
                        favoriteEntryJson.put(bjValue, value);
                        jsonArray.put(favoriteEntryJson);
                    }
                }

                // add the whole array to the message
                outMessage.put(apiParamType, jsonArray);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the section for this type is then left out of
            // outMessage.
            Log.d(TAG, "Error when building the favorites JSON payload: " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including the empty and
            // exception cases.
            DatabaseUtil.closeCursor(cursor);
        }
    }

    /**
     * Get last sync date
     *
     * @param type the favorite type (not used)
     * @return Date
     */
    public Date getLastSyncDate(String type) {
        Date lastSyncDate = null;
        // Returns null when no timestamp has been stored yet; the type argument plays no part in
        // the result.
        String dateString = Prefs.getInstance().get(PREF_FAVORITES_SYNC_LAST_TIMESTAMP, null);
        if (dateString != null) {
            lastSyncDate = DateUtil.DateBuilder.withDateUTC(dateString).getDate();
        }
        return lastSyncDate;
    }

    /**
     * Get last version
     *
     * @return String
     */
    public String getLastVersion() {
        // Null until a version has been stored under the version key.
        return Prefs.getInstance().get(PREF_FAVORITES_SYNC_VERSION, null);
    }

    /**
     * Strategy used by the favorite sync api
     */
    public interface SyncStrategy {

        /**
         * Get sync payload
         *
         * @param objectIds Result object IDS
         * @return JSONObject
         */
        JSONObject getSyncPayload(Map<String, List<Integer>> objectIds);

        /**
         * Process the sync result
         *
         * @param syncResult JSONObject
         * @param objectIds  Result object IDs
         */
        void processSyncResponse(JSONObject syncResult, Map<String, List<Integer>> objectIds);
    }

    /**
     * Default implementation of favorite sync
     */
    protected class DefaultSyncStrategy implements SyncStrategy {
        /**
         * Captured from getFavoriteTypes at construction, so it is the same array the outer class
         * holds.
         */
        protected final String[] favoriteTypes;

        public DefaultSyncStrategy() {
            this.favoriteTypes = FavoriteSyncApi.this.getFavoriteTypes();
        }

        /**
         * @inheritDoc
         * Iterates over the favorite types to check if they have records that aren't synchronised
         * and builds a JSON payload
         */
        @Override
        public JSONObject getSyncPayload(Map<String, List<Integer>> objectIds) {
            JSONObject payload = new JSONObject();

            FavoriteFilter filter = new MatchAllFilter();
            // Each type reads its own cursor of unsynchronised rows; all types share one match-all
            // filter, and buildJSONForCursor closes every cursor.
            for (String apiParamType : favoriteTypes) {
                Cursor cursor = null;
                switch (apiParamType) {
                    case DEFAULT_SCHEDULE_LIST:
                        cursor = EventFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_INDEX_LIST:
                        cursor = IndexFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_VENUE_LIST:
                        cursor = VenueFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_ATTENDEE_LIST:
                        cursor = AttendeeFavorites.getUnSynchronised();
                        break;
                }
                buildJSONForCursor(apiParamType, payload, cursor, objectIds, filter);
            }

            return payload;
        }

        /**
         * @inheritDoc
         * Based on the successful response, update the synchronised column in the local database
         */
        @Override
        public void processSyncResponse(final JSONObject syncResult, final Map<String, List<Integer>> objectIds) {
            // The result is applied on the serial thread, so this method returns before any write;
            // the database work and the flag updates then run in type order.
            ThreadManager.serial().run(() -> {
                try {
                    for (String apiParamType : favoriteTypes) {
                        // A response without a favorites section still reaches the
                        // synchronised-flag step below for each type.
                        JSONObject favorites = syncResult.optJSONObject("favorites");
                        if (useResponse() && favorites != null) {
                            JSONArray objectArray = favorites.optJSONArray(apiParamType);
                            if (objectArray != null && objectArray.length() > 0) {
                                // collects the favorites returned in the response
                                List<FavoriteChange.FavoriteInfo> favoriteInfoList = new ArrayList<>();

                                // For all returned items, add the information to the corresponding tables
                                SQLiteDatabase db = UserDataBase.getDb();
                                // All rows of one type are written in a single transaction;
                                // endTransaction in finally rolls it back if an exception escapes
                                // before setTransactionSuccessful.
                                try {
                                    db.beginTransaction();

                                    for (int i = 0; i < objectArray.length(); i++) {
                                        JSONObject object = objectArray.getJSONObject(i);
                                        long objectId;
                                        int value;
                                        Date timestamp;
                                        String timestampStr;
                                        // An item missing object_id, value or timestamp is logged
                                        // together with the whole response and skipped, and the
                                        // rest of the array is still applied.
                                        try {
                                            objectId = object.getLong(JSON_OBJECT_ID);
                                            value = object.getInt("value");
                                            timestampStr = object.getString("timestamp");
                                        } catch (JSONException e) {
                                            Log.d(TAG,"processSyncResponse: Invalid json in favorites array item: " + i + ": " + syncResult);
                                            continue;
                                        }

                                        // Try to parse timestamp either in Serial format (UTC) or in ISO 8601 formats
                                        timestamp = DateUtil.datetime_from_utc(timestampStr);
                                        // A serial-format UTC string parses on the first try and
                                        // is kept as it is; an ISO 8601 string fails that, parses
                                        // on the second try, is rewritten as a UTC string and
                                        // parsed again so the stored string and the Date agree. If
                                        // both fail, timestamp stays null and the raw string is
                                        // passed on.
                                        if (timestamp == null) {
                                            timestamp = DateUtil.datetimeFromIso8601(timestampStr);
                                            if (timestamp != null) {
                                                timestampStr = DateUtil.getDatetimeAsUtcIsoString(timestamp);
                                                // Make sure that string and date object representations match
                                                timestamp = DateUtil.datetime_from_utc(timestampStr);
                                            }
                                        }

                                        DataObject dataObject = null;
                                        // Schedule favorites go through FavoriteManager as a
                                        // SyncFavorite carrying the parsed Date; index, venue and
                                        // attendee favorites are written directly with the
                                        // timestamp string.
                                        switch (apiParamType) {
                                            case DEFAULT_SCHEDULE_LIST:
                                                dataObject = new Event(objectId);
                                                SyncFavorite<Event> event = new SyncFavorite(timestamp, dataObject, value);
                                                mFavoriteManager.updateEventFavorites(event, 1, null);
                                                break;
                                            case DEFAULT_INDEX_LIST:
                                                dataObject = new Index(objectId);
                                                IndexFavorites.addIndex((Index) dataObject,
                                                        1, value, timestampStr);
                                                break;
                                            case DEFAULT_VENUE_LIST:
                                                dataObject = new Venue(objectId);
                                                VenueFavorites.addVenue((Venue) dataObject,
                                                        1, null, value, timestampStr);
                                                break;
                                            case DEFAULT_ATTENDEE_LIST:
                                                dataObject = new Attendee(objectId);
                                                AttendeeFavorites.addAttendee(objectId,
                                                        1, value, timestampStr, 1);
                                                break;
                                        }

                                        // Every item that passed the field check is reported,
                                        // whatever its value.
                                        favoriteInfoList.add(new FavoriteChange.FavoriteInfo(dataObject));
                                    }

                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }

                                // The change event is posted on the UI thread after the
                                // transaction has ended, once for each type that had returned
                                // items.
                                Util.runOnUiThread(() -> {
                                    sendFavoriteChangeEvent(favoriteInfoList);
                                });
                            }

                        }

                        // now set the synchronised flags
                        List<Integer> objectList = objectIds.get(apiParamType);
                        // Flags are set from the ids collected when the payload was built, not
                        // from the response, so every row sent in this request becomes
                        // synchronised even when the response omits it.
                        if (objectList != null && !objectList.isEmpty()) {
                            switch (apiParamType) {
                                case DEFAULT_SCHEDULE_LIST:
                                    EventFavorites.setSynchronised(objectList);
                                    break;
                                case DEFAULT_INDEX_LIST:
                                    IndexFavorites.setSynchronised(objectList);
                                    break;
                                case DEFAULT_VENUE_LIST:
                                    VenueFavorites.setSynchronised(objectList);
                                    break;
                                case DEFAULT_ATTENDEE_LIST:
                                    AttendeeFavorites.setSynchronised(objectList);
                                    break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A non-object entry in an item array throws here and stops the remaining
                    // types, so their sent rows are not marked synchronised.
                    Log.d(TAG, "Error when reading the favorites sync response:" + e.getMessage());
                }
            });
        }

    }

    /**
     * FavoriteSyncApi Strategy used when voting is enabled
     */
    protected class VoteSyncStrategy implements SyncStrategy {
        /**
         * A single vote_list type, fixed at construction.
         */
        private final String[] favoriteTypes;
        /**
         * Display type an index favorite must have to be sent, taken from the voting
         * configuration.
         */
        private String mDetailsDisplayType = null;

        /**
         * Construct the class
         *
         * @param detailsDisplayType the details display type the index favorites are filtered by
         */
        public VoteSyncStrategy(final String detailsDisplayType) {
            mDetailsDisplayType = detailsDisplayType;
            this.favoriteTypes = new String[]{
                    "vote_list"
            };
        }

        /**
         * @inheritDoc
         * Iterates over the favorite types to check if they have records that aren't synchronised
         * and builds a JSON payload
         */
        @Override
        public JSONObject getSyncPayload(final Map<String, List<Integer>> objectIds) {
            JSONObject payload = new JSONObject();

            for (String apiParamType : favoriteTypes) {
                // Only index favorites whose details display type equals the voting one are sent;
                // the filter looks each object up, and a missing object does not match.
                FavoriteFilter filter = new DisplayTypeFilter("index", mDetailsDisplayType);
                Cursor cursor = null;

                // vote_list reads unsynchronised index favorites, so they are sent and recorded in
                // objectIds under vote_list rather than index_list.
                if (apiParamType.equals("vote_list")) {
                    cursor = IndexFavorites.getUnSynchronised();
                }
                buildJSONForCursor(apiParamType, payload, cursor, objectIds, filter);
            }

            return payload;
        }

        /**
         * @inheritDoc
         * Based on the successful response, update the synchronised column in the local database
         */
        @Override
        public void processSyncResponse(final JSONObject syncResult, final Map<String, List<Integer>> objectIds) {
            // Unlike the default strategy, this runs on the calling thread without a transaction,
            // and an item missing a field throws out of the loop instead of being skipped.
            try {
                for (String apiParamType : favoriteTypes) {

                    JSONObject favorites = syncResult.optJSONObject("favorites");
                    if (useResponse() && favorites != null) {
                        JSONArray objectArray = favorites.optJSONArray(apiParamType);
                        if (objectArray != null && objectArray.length() > 0) {
                            // collects the favorites returned in the response
                            List<FavoriteChange.FavoriteInfo> favoriteInfoList = new ArrayList<>();

                            // For all returned items, add the information to the corresponding tables
                            for (int i = 0; i < objectArray.length(); i++) {
                                JSONObject object = objectArray.getJSONObject(i);

                                long objectId = object.getLong(JSON_OBJECT_ID);
                                int value = object.getInt("value");
                                // The timestamp string is stored as received, with no format
                                // conversion.
                                String timestamp = object.getString("timestamp");

                                DataObject dataObject = null;

                                if (apiParamType.equals("vote_list")) {
                                    dataObject = new Index(objectId);
                                    IndexFavorites.addIndex((Index) dataObject, 1,
                                            value, timestamp);
                                }

                                favoriteInfoList.add(new FavoriteChange.FavoriteInfo(dataObject));
                            }

                            // Posted on the current thread, not switched to the UI thread.
                            sendFavoriteChangeEvent(favoriteInfoList);
                        }
                    }

                    // now set the synchronised flags
                    List<Integer> objectList = objectIds.get(apiParamType);
                    // Only rows that passed the display-type filter were recorded, so index
                    // favorites of other display types stay unsynchronised.
                    if (objectList != null && !objectList.isEmpty()) {
                        if (apiParamType.equals("vote_list")) {
                            IndexFavorites.setSynchronised(objectList);
                        }
                    }
                }

            } catch (JSONException e) {
                // Logged at error level with the exception; items already written before the
                // failure are kept.
                Log.e(TAG, "Error when reading the favorites sync response", e);
            }
        }

    }

    /**
     * Filters favorites by the display type of the object.
     */
    private class DisplayTypeFilter implements FavoriteFilter {
        private String objectType;
        private String detailsDisplayType;

        private DisplayTypeFilter(String objectType, String detailsDisplayType) {
            this.objectType = objectType;
            this.detailsDisplayType = detailsDisplayType;
        }

        @Override
        public boolean matches(long objectId) {
            // Called once per cursor row, so each unsynchronised index favorite costs one lookup;
            // the match compares the object's details display type with the configured one.
            DataObject obj = DataObjectUtil.getObject(objectType, objectId);
            return obj != null && detailsDisplayType.equals(obj.getDetailsDisplayType());
        }
    }

    /**
     * Condition filter for favorite
     */
    public interface FavoriteFilter {

        /**
         * Judge if the object id is matched
         *
         * @param objectId Object Id
         * @return boolean
         */
        boolean matches(long objectId);
    }

    /**
     * Default filter
     */
    public class MatchAllFilter implements FavoriteFilter {
        @Override
        public boolean matches(long objectId) {
            // Accepts every id; used by the default strategy and by the four-argument
            // buildJSONForCursor overload.
            return true;
        }
    }

    /**
     * Builder to organise favorite JSONObject.
     */
    public static class JSONBuilder {
        /**
         * Type-to-name map starts empty, so getNameForType returns null until setNameForType is
         * called.
         */
        private Map<FavoriteObjectType, String> mTypeNameString;
        /**
         * Starts with each FavoriteSyncField mapped to its own name; setNameForField can replace a
         * name before JSON is built.
         */
        private Map<FavoriteSyncField, String> mSyncFieldNameString;
        /**
         * Only stored and returned; nothing in this class reads it when building JSON.
         */
        private boolean mIsOriginalSerial;

        public JSONBuilder() {
            mTypeNameString = new HashMap<>();
            mSyncFieldNameString = new HashMap<>();
            mSyncFieldNameString.put(FavoriteSyncField.event_id, "event_id");
            mSyncFieldNameString.put(FavoriteSyncField.version, "version");
            mSyncFieldNameString.put(FavoriteSyncField.object_id, "object_id");
            mSyncFieldNameString.put(FavoriteSyncField.object_subtype, "object_subtype");
            mSyncFieldNameString.put(FavoriteSyncField.timestamp, "timestamp");
            mSyncFieldNameString.put(FavoriteSyncField.value, "value");
            mIsOriginalSerial = false;
        }

        /**
         * Chains to the default constructor so the field names are filled in before the flag is
         * set.
         */
        public JSONBuilder(boolean isOriginalSerial) {
            this();
            mIsOriginalSerial = isOriginalSerial;
        }

        /**
         * Setters return this so calls can be chained on one builder.
         */
        public JSONBuilder setNameForType(String name, FavoriteObjectType type) {
            mTypeNameString.put(type, name);
            return this;
        }

        public JSONBuilder setNameForField(String name, FavoriteSyncField field) {
            mSyncFieldNameString.put(field, name);
            return this;
        }

        public String getNameForType(FavoriteObjectType type) {
            return mTypeNameString.get(type);
        }

        public Set<FavoriteObjectType> getTypes() {
            return mTypeNameString.keySet();
        }

        public String getNameForField(FavoriteSyncField field) {
            return mSyncFieldNameString.get(field);
        }

        public JSONBuilder setIsOriginalSerial(boolean isOriginalSerial) {
            mIsOriginalSerial = isOriginalSerial;
            return this;
        }

        public boolean isOriginalSerial() {
            return mIsOriginalSerial;
        }
    }

    /**
     * Keys for JSONBuilder's type-name map.
     */
    public enum FavoriteObjectType {
        event, venue, index, attendee
    }

    /**
     * Keys for JSONBuilder's field-name map; buildJSONForCursor uses object_id, object_subtype,
     * timestamp and value.
     */
    public enum FavoriteSyncField {
        event_id, version, object_id, object_subtype, timestamp, value
    }

    /**
     * Bus message posted once per completed sync request; isSuccess carries that request's success
     * flag.
     */
    public static class OnFavoriteSyncFinished {
        private final boolean mSuccess;

        public OnFavoriteSyncFinished(boolean success) {
            this.mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

}
