/*
 * Holds the state of one favorites sync round: local favorite ids sent as unsynced, grouped by
 * object type; the source store (1 internal, 2 external, 0 none); and the JSON builder that names
 * the reply's fields. Callers fill it through addUnsyncedId and the setters and read pending rows
 * through getUnsyncedByType. They then pass the server reply to processResponse. That method
 * stores the version and applies each returned item to the favorite stores, using one database
 * transaction per type. It then posts change events on the UI thread and marks that type's ids as
 * synced in the store chosen by mSource.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.bus.BusAppComponent;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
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
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SyncPackage {

    /**
     * A type that was never added has no entry here; get returns null for it, and markIdsSynced
     * passes that null straight to the store.
     */
    private final Map<FavoriteSyncApi.FavoriteObjectType, Set<Integer>> mUnsyncedIdsByType = new HashMap<>();
    private int mSource;
    private JSONObject mJSON;
    /**
     * Must be set before processResponse, which dereferences it to resolve every field and type
     * name.
     */
    private FavoriteSyncApi.JSONBuilder mJsonBuilder;

    private boolean mUseVersionTimestamp;

    private static final String TAG = "SyncPackage";

    /**
     * The event bus is fetched once, when the package is created; processResponse posts favorite
     * changes to it.
     */
    public final EventBus eventBus = Product.getInstance().getAppComponent(BusAppComponent.class).getEventBus();

    public SyncPackage() {
    }

    /**
     * Add a given idx and type to the list of unsynced objects.
     */
    public void addUnsyncedId(FavoriteSyncApi.FavoriteObjectType type, int idx) {
        // The set for a type is created lazily on first use, and adding the same idx twice keeps
        // one entry.
        Set<Integer> ids = mUnsyncedIdsByType.get(type);
        if (ids == null) {
            ids = new HashSet<>();
            mUnsyncedIdsByType.put(type, ids);
        }
        ids.add(idx);
    }

    public void setSource(int src) {
        mSource = src;
    }

    public void setJsonBuilder(FavoriteSyncApi.JSONBuilder builder) {
        mJsonBuilder = builder;
    }

    public void setJSON(JSONObject json) {
        mJSON = json;
    }

    /**
     * Whether or not to store the version string returned by the server as the new timestamp.
     * @param useVersionTimestamp
     */
    public void setUseVersionAsTimestamp(boolean useVersionTimestamp) {
        mUseVersionTimestamp = useVersionTimestamp;
    }

    public JSONObject getJSON() {
        return mJSON;
    }

    /**
     * Mark the IDs for the given type in the internal list of ID's as synced.
     */
    public void markIdsSynced(FavoriteSyncApi.FavoriteObjectType type) {
        // Marks ids in the store that matches mSource. Source 0 does nothing, and an unknown
        // source is only logged, so nothing is marked.
        switch (mSource) {
            case 1: // internal source
                markIdsSyncedInternal(type);
                break;
            case 2: // external source
                markIdsSyncedExternal(type);
                break;
            case 0: // not synced
                break;
            default:
                Log.d(TAG, "unknown source = " + mSource);
                break;
        }
    }

    public void markIdsSyncedInternal(FavoriteSyncApi.FavoriteObjectType type) {
        switch (type) {
            case event: {
                EventFavorites.setSynchronised(mUnsyncedIdsByType.get(type));
                break;
            }
            case index: {
                IndexFavorites.setSynchronised(mUnsyncedIdsByType.get(type));
                break;
            }
            case venue: {
                VenueFavorites.setSynchronised(mUnsyncedIdsByType.get(type));
                break;
            }
            case attendee: {
                AttendeeFavorites.setSynchronised(mUnsyncedIdsByType.get(type));
                break;
            }
        }
    }

    public void markIdsSyncedExternal(FavoriteSyncApi.FavoriteObjectType type) {
        switch (type) {
            case event: {
                EventFavorites.setSynchronisedExt(mUnsyncedIdsByType.get(type));
                break;
            }
            case index: {
                IndexFavorites.setSynchronisedExt(mUnsyncedIdsByType.get(type));
                break;
            }
            case venue: {
                VenueFavorites.setSynchronisedExt(mUnsyncedIdsByType.get(type));
                break;
            }
            case attendee: {
                AttendeeFavorites.setSynchronisedExt(mUnsyncedIdsByType.get(type));
                break;
            }
        }
    }

    /**
     * Returns null for source 0 or an unknown source, so callers must handle a null cursor.
     */
    public Cursor getUnsyncedByType(FavoriteSyncApi.FavoriteObjectType type) {
        switch (mSource) {
            case 1: // internal source
                return getUnsyncedInternalByType(type);
            case 2: // external source
                return getUnsyncedExternalByType(type);
            case 0: // not synced
                return null;
            default:
                Log.w(TAG, "unknown source type ='" + mSource + "'");
                return null;
        }
    }

    /**
     * Assuming the payload came from the 'internal' store (i.e. favorites user subscribes to via star)
     *
     * @param type
     * @return
     */
    public Cursor getUnsyncedInternalByType(FavoriteSyncApi.FavoriteObjectType type) {
        switch (type) {
            case event: {
                return EventFavorites.getUnSynchronised();
            }
            case index: {
                return IndexFavorites.getUnSynchronised();
            }
            case venue: {
                return VenueFavorites.getUnSynchronised();
            }
            case attendee: {
                return AttendeeFavorites.getUnSynchronised();
            }
            default:
                Log.w(TAG, "unknown favorite type ='" + type.name() + "'");
                return null;
        }
    }

    /**
     * Assuming the payload came from the 'external' store (i.e. favorites a user commits to physically)
     *
     * @param type
     * @return
     */
    public Cursor getUnsyncedExternalByType(FavoriteSyncApi.FavoriteObjectType type) {
        switch (type) {
            case event: {
                return EventFavorites.getUnSynchronisedExt();
            }
            case index: {
                return IndexFavorites.getUnSynchronisedExt();
            }
            case venue: {
                return VenueFavorites.getUnSynchronisedExt();
            }
            case attendee: {
                return AttendeeFavorites.getUnSynchronisedExt();
            }
            default:
                Log.w(TAG, "unknown favorite type ='" + type.name() + "'");
                return null;
        }
    }

    /**
     * Create the required data object and update it in the data store
     *
     * @param type       type of object referenced
     * @param idx        id of object referenced
     * @param value      details of the object referenced
     * @param timestamp  timestamp of state change to object (e.g. append or remove)
     * @param controller
     * @return DataObject derived from given data
     */
    private DataObject createDataObjectAndUpdate(FavoriteSyncApi.FavoriteObjectType type, long idx, int value, String timestamp, FavoriteManager controller) {

        // The timestamp is first parsed as UTC and then as ISO 8601. When only the ISO parse
        // succeeds, the string is rewritten as a UTC ISO string for the index, venue and attendee
        // stores. When both fail, date is null and the original string is passed on.
        Date date = DateUtil.datetime_from_utc(timestamp);

        if (date == null) {
            date = DateUtil.datetimeFromIso8601(timestamp);
            if (date != null) {
                timestamp = DateUtil.getDatetimeAsUtcIsoString(date);
            }
        }

        switch (type) {
            case event: {
                Event event = new Event(idx);
                // Events go through FavoriteManager as a SyncFavorite carrying the parsed Date.
                // Index and venue are written directly to their stores, and attendees go through
                // the controller with the timestamp string.
                controller.updateEventFavorites(new SyncFavorite<Event>(date, event, value), mSource, null);
                return event;
            }
            case index: {
                Index index = new Index(idx);
                IndexFavorites.addIndex(index, 1, value, timestamp, mSource);
                return index;
            }
            case venue: {
                Venue venue = new Venue(idx);
                VenueFavorites.addVenue(venue, 1, value, timestamp, mSource);
                return venue;
            }
            case attendee: {
                Attendee attendee = new Attendee(idx);
                controller.addAttendee(idx, 1, value, timestamp, mSource);
                return attendee;
            }
            default:
                return null;
        }

    }

    /**
     * Process sync response.
     *
     * @param response   json response to process
     * @param controller
     */
    public void processResponse(JSONObject response, boolean publish, FavoriteManager controller) {

        try {

            // Update version
            final String versionField = mJsonBuilder.getNameForField(FavoriteSyncApi.FavoriteSyncField.version);

            final String objId = mJsonBuilder.getNameForField(FavoriteSyncApi.FavoriteSyncField.object_id);
            final String valueField = mJsonBuilder.getNameForField(FavoriteSyncApi.FavoriteSyncField.value);
            final String timestampField = mJsonBuilder.getNameForField(FavoriteSyncApi.FavoriteSyncField.timestamp);

            // A missing version field throws here, which skips every collection and leaves no ids
            // marked as synced.
            String versionStr = response.getString(versionField);
            if (versionStr != null) {
                Prefs.getInstance().put("PREF_FAVORITES_SYNC_VERSION", versionStr);
                // With the flag set, a reply version such as "v" is stored both as the sync
                // version and as the last timestamp.
                if (mUseVersionTimestamp) {
                    Prefs.getInstance().put("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", versionStr);
                }
            }

            // Process collections
            Set<FavoriteSyncApi.FavoriteObjectType> objectTypes = mJsonBuilder.getTypes();
            for (FavoriteSyncApi.FavoriteObjectType type : objectTypes) {
                // When publish is false, collections are not applied, but the loop still marks
                // each type's ids as synced.
                if (publish) {
                    JSONArray collection = response.optJSONArray(mJsonBuilder.getNameForType(type));

                    // A missing or empty collection opens no transaction and posts no change
                    // event.
                    if (collection != null && collection.length() > 0) {

                        final List<FavoriteChange.FavoriteInfo> changedObjects = new ArrayList<>();

                        SQLiteDatabase db = UserDataBase.getDb();
                        try {
                            // All item writes for one type commit together. If an exception
                            // escapes before setTransactionSuccessful, endTransaction in finally
                            // rolls them back.
                            db.beginTransaction();

                            for (int i = 0; i < collection.length(); i++) {
                                // This call is outside the per-item catch, so a non-object entry
                                // rolls back this type's transaction and, through the outer catch,
                                // stops processing of the remaining types.
                                JSONObject item = collection.getJSONObject(i);
                                try {
                                    long idx;

                                    // When the builder uses original serials, the string id is
                                    // mapped to the local serial through the controller; otherwise
                                    // the id is read as a number.
                                    if (mJsonBuilder.isOriginalSerial()) {
                                        String serial = item.getString(objId);

                                        idx = controller.getSerialFromOriginalSerial(type, serial);
                                    } else {
                                        idx = item.getLong(objId);
                                    }

                                    int value = item.getInt(valueField);
                                    String timestamp = item.getString(timestampField);
                                    DataObject obj = createDataObjectAndUpdate(type, idx, value, timestamp, controller);
                                    if (obj != null) {
                                        changedObjects.add(new FavoriteChange.FavoriteInfo(obj));
                                    }
                                } catch (JSONException ex) {
                                    Log.w(TAG, "processSyncResponse: Invalid json in favorites array item: " + i + ": " + response);
                                }
                            }

                            db.setTransactionSuccessful();

                        } finally {
                            db.endTransaction();
                        }

                        // Both the old bus and the event bus get the change list on the UI thread;
                        // the source passed to FavoriteChange is this Runnable.
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.post(new FavoriteChange(changedObjects, this));
                                eventBus.invokeEventAsync(new AppEvent.FavChange(new FavoriteChange(changedObjects, this)));
                            }
                        });
                    }
                }

                // Runs once per builder type after that type's items are applied, whatever publish
                // was and whether or not a collection arrived.
                markIdsSynced(type);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Error when reading the favorites sync response", ex);
        }
    }
}
