package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Index favorites database methods.
 */
public class IndexFavorites extends UserDataBase {

    private static final String TAG = "IndexFavorites";

    public static final String TABLE_NAME = "IndexFavorites";
    /**
     * Auto-incremented row id; setSynchronised and setSynchronisedExt match rows by this id, not
     * by serial.
     */
    public static final String COL_ID = "_id";
    /**
     * Declared UNIQUE across the whole table, so one serial can have only one row whatever its
     * pid; an insert for a serial already stored under another event fails.
     */
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    public static final String COL_NAME = "name";
    public static final String COL_TIMESTAMP = "timestamp";
    /**
     * 0 means removed but kept for sync; 1 and up are favourite degrees, so "active >= 1" and
     * "active <> 0" both select favourited rows.
     */
    public static final String COL_ACTIVE = "active";
    /**
     * 0 means the row still has to be sent to the remote account; setSynchronised and
     * updateIndexFromSyncMerge set it to 1.
     */
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronised_ext";

    /**
     * SQL string to create the table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "serial INTEGER UNIQUE, "
            + "pid TEXT, "
            + "name TEXT, "
            + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + "active INTEGER DEFAULT(1), "
            + "synchronised INTEGER DEFAULT(0), "
            + "synchronised_ext INTEGER DEFAULT(0) "
            + ");";

    /**
     * Get all the index favorites.
     *
     * @param context The context.
     * @return The index favorites cursor.
     */
    public static Cursor getAllCursor(Context context) {
        // Not wrapped in withSafeDb, so a database error reaches the caller; the caller owns and
        // must close the returned cursor.
        return getDb().query(TABLE_NAME,
                new String[]{COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE, COL_SYNCHRONISED},
                COL_PID + " = ?", new String[]{getEventCode()}, null, null, null);
    }

    /**
     * Checks if the index is in the favorite list for the current event.
     *
     * @param context The context.
     * @param serial  The index serial.
     * @return true if represented in the index favorite list - event and serial's match, false otherwise.
     */
    public static boolean isFavorite(final Context context, final long serial) {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "isFavorite", false,
                (db) -> {
                    boolean isFavorite;

                    Cursor cursor = db.query(TABLE_NAME,
                            new String[]{COL_SERIAL},
                            COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1",
                            new String[]{Long.toString(serial), getEventCode()},
                            null, null, null);

                    // check if a result was returned or not
                    isFavorite = cursor.moveToFirst();

                    cursor.close();

                    // return
                    return isFavorite;
                });
    }

    /**
     * Returns the favourite status for a specific index
     *
     * @param serial serial ID for that index entry
     * @return status of 1, 2, 3 etc. or 0 if not a favourite
     */
    public static int getFavoriteStatus(final long serial) {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getFavoriteStatus", 0,
                (db) -> {

                    int status = 0;

                    Cursor cursor = db.query(TABLE_NAME,
                            new String[]{COL_ACTIVE},
                            COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0",
                            new String[]{Long.toString(serial), getEventCode()},
                            null,
                            null, null);

                    // check if a result was returned or not
                    if (cursor.moveToFirst()) {
                        // If no row matches, status stays at the withSafeDb default of 0, which
                        // callers read as "not a favourite".
                        status = cursor.getInt(0);
                    }

                    cursor.close();

                    // return
                    return status;
                });
    }

    /**
     * Check if index is present in the favorites, if so, return its current active state, if not, return null
     *
     * @param context The context.
     * @param serial  serial for the index location entry
     * @return the active state of the index, or null if it is not in the favorites
     */
    public static Integer getIndexActiveState(Context context, final long serial) {

        // Returns null both when no row exists and when withSafeDb falls back to its default, so
        // addIndex then takes the insert path.
        final Integer activeState = UserDatabaseSyncAccess.withSafeDb(TAG, "getIndexActiveState", null,
                (db) -> {
                    Integer state = null;

                    // look up the row for this serial in the current event
                    Cursor cursor = db.query(TABLE_NAME,
                            new String[]{COL_ACTIVE},
                            COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                            new String[]{Long.toString(serial), getEventCode()},
                            null, null, null);

                    // check if a result was returned or not
                    if (cursor != null) {
                        // Loops to the last row, though the UNIQUE serial allows at most one
                        // match.
                        while (cursor.moveToNext()) {
                            state = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    return state;
                });
        return activeState;
    }

    /**
     * Removes all index favorites.
     */
    public static void removeAllIndex() {

        // delete all favorites from the favorites database, regardless of event
        getDb().delete(TABLE_NAME, null, null);
    }

    /**
     * Removes (deletes) the given serial from favorites.
     *
     * @param serial The serial to be removed.
     */
    public static void removeIndexes(final String serial) {

        // A null input is ignored. An empty string still deletes: split gives one empty element,
        // which matches no serial.
        if (serial == null) {
            return;
        }

        // convert serial to serial array then use array
        String[] serialArray = serial.split(",");
        removeIndexes(serialArray);
    }

    /**
     * Removes (deletes) the given serial array from favorites.
     *
     * @param serials The serials to be removed.
     */
    public static void removeIndexes(final String[] serials) {

        if (serials == null) {
            return;
        }

        // Deletes by serial only, not by pid, because serial is unique across the table; nothing
        // is left behind for sync to send as a removal.
        UserDatabaseSyncAccess.withSafeDb(TAG, "removeIndexes", db -> {
            // delete favorites from local database, rather than marking as inactive
            db.delete(TABLE_NAME, COL_SERIAL + " IN (" + SqliteDB.makePlaceholders(serials.length) + ")", serials);
            return null;
        });
    }

    /**
     * Returns the list of active indexes for the current event.
     *
     * @return The active index list.
     */
    public static List<Index> getActiveIndexList() {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getActiveIndexList", new ArrayList<>(), (db) -> {
            List<Index> activeIndex = new ArrayList<>();

            Cursor c = db.query(TABLE_NAME,
                    new String[]{COL_SERIAL},
                    COL_PID + " = ? AND " + COL_ACTIVE + ">=1",
                    new String[]{getEventCode()}, null, null, null);

            if (c != null) {
                // check if results were returned before processing and returning list
                if (c.getCount() > 0) {
                    // loop through any returned results, get the serial for each favorite and store in list
                    while (c.moveToNext()) {
                        activeIndex.add(new Index(c.getLong(0)));
                    }
                }
                // close the cursor, preventing possible memory leak
                c.close();
            }
            return activeIndex;
        });
    }

    /**
     * Add the given index to the local favorites.
     *
     * @param index The index to be added.
     */
    public static void addIndex(Index index) {

        // Adds the row as unsynchronised (0) with degree 1 and the current time.
        IndexFavorites.addIndex(index, 0, 1, null);
    }

    /**
     * Add the given index to the local favorites.
     *
     * @param index        The index to be added.
     * @param synchronised The synch state of the favorite
     * @param state        The active state of the index.
     * @param sDate        The timestamp to store, or null for now
     */
    public static void addIndex(Index index, int synchronised, int state, String sDate) {

        // add the index to the index favorites using the default synch location
        IndexFavorites.addIndex(index, synchronised, state, sDate, COL_SYNCHRONISED);
    }

    /**
     * Add the given index to the local favorites.
     *
     * @param index        The index to be added.
     * @param synchronised The synch state of the favorite
     * @param state        The active state of the index.
     * @param sDate        The timestamp to store, or null for now
     * @param synchType    Which synch column to set: 0 none, 1 synchronised, 2 synchronised_ext
     */
    public static void addIndex(Index index, int synchronised, int state, String sDate, int synchType) {

        // handle synch status of favorite
        switch (synchType) {
            // 1 writes the state into "synchronised"; synchronised_ext is still reset to 0 by the
            // five-argument addIndex.
            case 1:
                // synchronised to gear
                IndexFavorites.addIndex(index, synchronised, state, sDate, COL_SYNCHRONISED);
                break;
            // The five-argument addIndex writes synchronised_ext twice, the sync value first and
            // then 0; the later put wins, so the call below has to restore the value.
            case 2:
                // synchronised to cloud/embedded
                IndexFavorites.addIndex(index, synchronised, state, sDate, COL_SYNCHRONISED_EXT);

                // the add above resets synchronised_ext to 0, so set it afterwards
                IndexFavorites.setSynchronisedExt(index, synchronised);
                break;
            case 0:
                // add the index with a synch state of 0
                IndexFavorites.addIndex(index, 0, state, sDate);
                break;
            // Any other synchType writes nothing.
            default:
                // do nothing
                break;
        }
    }

    /**
     * Sets the synchronised_ext value of the given index favorite.
     *
     * @param index the index favorite
     * @param value the synchronised_ext value
     */
    private static void setSynchronisedExt(final Index index, final int value) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "setSynchronisedExt", db -> {
            long serial = index.serial();

            ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED_EXT, value);

            db.update(TABLE_NAME,
                    values,
                    COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                    new String[]{String.valueOf(serial), getEventCode()});
            return null;
        });
    }

    /**
     * Add an index favorite, or update it if it already exists.
     *
     * @param index           the index favorite
     * @param synchronised    value stored in the synch column
     * @param state           the active state
     * @param sDate           the timestamp to store on update, or null for now
     * @param strFieldToSynch the synch column to set
     */
    public static void addIndex(final Index index, final int synchronised, final int state, final String sDate, final String strFieldToSynch) {
        // getIndexActiveState opens its own withSafeDb call from inside this one, so the lookup
        // must be reentrant on the same database.
        UserDatabaseSyncAccess.withSafeDb(TAG, "addIndex", db -> {
            Context context = Controller.getContext();

            // create a content values object to store values
            ContentValues values = new ContentValues();

            String serialAsString = String.valueOf(index.serial());

            // If strFieldToSynch is COL_SYNCHRONISED_EXT, the put on the next line overwrites this
            // value with 0.
            values.put(strFieldToSynch, synchronised);
            values.put(COL_SYNCHRONISED_EXT, 0);
            values.put(COL_ACTIVE, state);

            // check the index favorite does not already exist by looking for a non-null state
            if (getIndexActiveState(context, index.serial()) == null) {
                values.put(COL_SERIAL, serialAsString);
                values.put(COL_PID, getEventCode());
                values.put(COL_NAME, index.name());
                // add the row, or take over the row this serial already has under another event
                if (db.update(TABLE_NAME, values, COL_SERIAL + " = ?", new String[]{serialAsString}) == 0) {
                    db.insert(TABLE_NAME, null, values);
                }
            } else {
                // update the date, defaulting to now
                if (sDate == null) {
                    // Stored as a UTC ISO string, while CURRENT_TIMESTAMP on insert uses SQLite's
                    // "YYYY-MM-DD HH:MM:SS" form, so the two formats can mix in this column.
                    values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
                } else {
                    values.put(COL_TIMESTAMP, sDate);
                }
                // update favorite status
                db.update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                        new String[]{serialAsString, getEventCode()});
            }
            return null;
        });
    }

    /**
     * Update an index favorite.
     *
     * @param context   the context
     * @param serial    the index serial
     * @param active    the active state
     * @param timestamp the ISO 8601 timestamp
     */
    public static void updateIndexFromSyncMerge(Context context, final long serial, final String active, final String timestamp) {
        // Parses the ISO 8601 text before delegating; the result is formatted back to UTC ISO for
        // storage.
        IndexFavorites.updateIndexFromSyncMerge(context, serial, active, DateUtil.datetimeFromIso8601(timestamp));
    }

    /**
     * Update an index favorite, inserting it if it does not exist.
     *
     * @param context the context
     * @param serial  the index serial
     * @param active  the active state
     * @param date    the timestamp
     */
    public static void updateIndexFromSyncMerge(Context context, final long serial, final String active, final Date date) {

        // Merge rows come from the server, so they are marked synchronised=1 and are not sent
        // back.
        UserDatabaseSyncAccess.withSafeDb(TAG, "updateIndexFromSyncMerge", db -> {
            // create a content values object and update the row with value
            ContentValues values = new ContentValues();
            values.put(COL_PID, getEventCode());
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(date));
            values.put(COL_ACTIVE, active);
            values.put(COL_SYNCHRONISED, 1);

            // update the row
            int updateCount = db.update(TABLE_NAME, values, COL_SERIAL + "=?", new String[]{String.valueOf(serial)});

            // No row was changed, so insert with the serial added; the values already carry pid,
            // timestamp, active and synchronised.
            if (updateCount == 0) {
                values.put(COL_SERIAL, serial);
                db.insert(TABLE_NAME, null, values);
            }
            return null;
        });
    }

    /**
     * Deactivate an index favorite.
     *
     * @param index the index favorite
     */
    public static void deactivateIndex(final Index index) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "deactivateIndex", db -> {
            // mark inactive and unsynchronised
            ContentValues values = new ContentValues();
            // The row is kept with active 0 rather than deleted, so the removal can still be
            // synced by getUnSynchronised.
            values.put(COL_ACTIVE, "0");
            values.put(COL_SYNCHRONISED, "0");
            values.put(COL_SYNCHRONISED_EXT, "0");
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

            // update the row
            db.update(TABLE_NAME,
                    values,
                    COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                    new String[]{String.valueOf(index.serial()), getEventCode()});
            return null;
        });
    }

    /**
     * Move a favourite to the next status
     *
     * @param context  the context
     * @param favorite the index favorite
     * @param current  the current status
     * @return the new status
     */
    public static int moveToNextStatus(final Context context, final Index favorite, final int current) {

        // increment
        int next = (current + 1) % RankingFavorite.getMaxFavoriteDegree();

        // do we need to cycle round and disable, or actually set the new state?
        if (next == 0) {
            IndexFavorites.deactivateIndex(favorite);
        } else {
            if (next == 1) {
                IndexFavorites.addIndex(favorite);
            } else {
                // updateStatus only updates; a row should already exist because degree 1 created
                // it.
                IndexFavorites.updateStatus(context, favorite, next);
            }
        }

        // return status
        return next;
    }

    /**
     * Update an index's status
     *
     * @param context  the context
     * @param favorite the index favorite
     * @param status   the new status
     */
    public static void updateStatus(final Context context, final Index favorite, final int status) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "updateStatus", db -> {
            // set the new status and mark unsynchronised
            ContentValues values = new ContentValues();
            values.put(COL_ACTIVE, status);
            // synchronised_ext is not reset here, unlike in deactivateIndex.
            values.put(COL_SYNCHRONISED, "0");
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

            // update the row
            db.update(TABLE_NAME,
                    values,
                    COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                    new String[]{String.valueOf(favorite.serial()), getEventCode()});
            return null;
        });
    }

    /**
     * Get the sql formatted list of active index
     *
     * @return the active serials as a CSV string
     */
    public static String getActiveIndexesSerialCSV() {

        // Model.getPid() filters this query rather than getEventCode(), so both must return the
        // same value to match rows written here.
        return LegacyFavoritesUtil.getActiveSerialCSV(IndexFavorites.TABLE_NAME,
                IndexFavorites.COL_SERIAL,
                IndexFavorites.COL_PID,
                IndexFavorites.COL_ACTIVE);
    }

    /**
     * Get the list of favorite index.
     *
     * @return The list of favorite index.
     */
    public static List<Index> getFavorited() {

        List<Index> list = new ArrayList<>();
        String serialCSV = IndexFavorites.getActiveIndexesSerialCSV();

        // An empty CSV means there are no favourites; skipping it avoids parsing an empty string
        // as a serial.
        if (!TextUtils.isEmpty(serialCSV)) {
            for (String serial : serialCSV.split(",")) {
                try {
                    list.add(new Index(Long.parseLong(serial)));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "Invalid serial" + serial);
                }
            }
        }
        return list;
    }

    /**
     * Get the index cursor loader.
     *
     * @param context The context.
     * @return The index cursor loader.
     */
    public static SqlCursorLoader getIndexesCursorLoader(Context context) {

        // get any active favourites from the list
        String commaSeparatedActiveFaves = getActiveIndexesSerialCSV();

        // get the loader cursor with the favorite list
        return IndexFavorites.getIndexesCursorLoader(context, commaSeparatedActiveFaves);
    }

    /**
     * Returns the serials whose active value equals status exactly, across all events because
     * there is no pid filter, as a CSV; "" if there are none.
     */
    public static String getActiveSerialCSVFromStatus(final int status) {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getActiveSerialCSVFromStatus", "", (db) -> {
            Cursor c = db.query(TABLE_NAME,
                    new String[]{COL_SERIAL},
                    COL_ACTIVE + "=?",
                    new String[]{String.valueOf(status)},
                    null, null, null);

            // get the cursor and close
            String results = LegacyFavoritesUtil.getCSVStringFromCursorFirstItem(c);
            c.close();

            return results;
        });
    }

    /**
     * Builds one serial CSV per degree 1..maxDegree; these become tier columns that sort higher
     * degrees first in the loader.
     */
    public static SqlCursorLoader getIndexesCursorLoader(Context context, String[] displayTypes, int maxDegree) {
        ArrayList<String> activeIndexesPerStatus = new ArrayList<>(maxDegree);

        for (int i = 0; i < maxDegree; i++) {
            activeIndexesPerStatus.add(getActiveSerialCSVFromStatus(i + 1));
        }
        String[] splitActiveIndexes = ArrayUtil.convertArrayListToArray(activeIndexesPerStatus);

        String commaSeparatedActiveFaves = getActiveIndexesSerialCSV();

        return getIndexesForTypesCursorLoader(context, commaSeparatedActiveFaves, displayTypes, splitActiveIndexes);
    }

    /**
     * @param context           The context.
     * @param commaSeperatedIds String containing CSV string of favorites ids
     * @return The index cursor loader.
     */
    public static SqlCursorLoader getIndexesCursorLoader(Context context, String commaSeperatedIds) {
        String[] emptyStringArray = {};
        return getIndexesCursorLoader(context, commaSeperatedIds, emptyStringArray);
    }

    /**
     * @param context           The context.
     * @param commaSeperatedIds String containing CSV string of favorites ids
     * @param displayTypes      Array of types to filter
     * @return The index cursor loader.
     */
    public static SqlCursorLoader getIndexesCursorLoader(Context context, String commaSeperatedIds,
                                                         String[] displayTypes) {

        SqlQuery query = new SqlQuery();

        // Uses the cached projection when one exists; otherwise asks Index for it.
        if (Index.PROJECTION_INDEX != null) {
            query.sqlAppend("SELECT DISTINCT " + Index.PROJECTION_INDEX.columnsSql() + " FROM event_type");
        } else {
            query.sqlAppend("SELECT DISTINCT " + Index.getProjectionIndex().columnsSql() + " FROM event_type");
        }
        query.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        // The ids are spliced into the SQL as text. An empty CSV gives "IN ()", which SQLite
        // accepts and which matches no rows.
        query.sqlAppend(" WHERE event_type.serial IN (" + commaSeperatedIds + ") ");

        // With an empty displayTypes array the type filter is left out entirely.
        if (displayTypes.length > 0) {
            query.sqlAppend(" AND event_type.details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')");
        }

        query.sqlAppend(" GROUP BY event_type.serial");
        query.sqlAppend(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        return new SqlCursorLoader(context, query);
    }


    /**
     * Unlike the loader above, this always adds the display-type filter, so an empty displayTypes
     * array gives "IN ('')".
     */
    public static SqlCursorLoader getIndexesForTypesCursorLoader(Context context, String commaSeperatedIds, String[] displayTypes, String[] rankedCommaSeperatedIds) {

        SqlQuery query = new SqlQuery();

        query.sqlAppend("SELECT DISTINCT " + Index.getProjectionIndex().columnsSql());
        for (int i = 0; i < rankedCommaSeperatedIds.length; i++) {
            // Each tierN is a 0/1 flag, true when the serial is in that degree's CSV; for example,
            // tier2 is 1 for favourites at degree 2.
            query.sqlAppend(", event_type.serial IN (" + rankedCommaSeperatedIds[i] + ") tier" + (i + 1));
        }
        query.sqlAppend(" FROM event_type");
        query.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.sqlAppend(" WHERE event_type.serial IN (" + commaSeperatedIds + ") ");

        query.sqlAppend(" AND event_type.details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')");

        query.sqlAppend(" GROUP BY event_type.serial");
        query.sqlAppend(" ORDER BY ");

        for (int i = 0; i < rankedCommaSeperatedIds.length; i++) {
            // Sorts tier1 DESC first, then tier2 and so on, so items flagged in an earlier tier
            // come ahead of the rest.
            query.sqlAppend("tier" + (i + 1) + " DESC, ");
        }

        if (CONFIG.favoritesIndexShowAutoHeader())
            query.sqlAppend("event_type_event_type_category_links.group_name, ");

        query.sqlAppend("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name_last COLLATE NOCASE");

        return new SqlCursorLoader(context, query);
    }

    /**
     * Gets a list of unsynchronised index activity to update the remote account
     * with
     *
     * @return unsynched Index cursor
     */
    public static Cursor getUnSynchronised() {

        // If the database cannot be used, an empty cursor with no columns is returned instead of
        // null; the caller must close the cursor it gets back.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getUnSynchronised", new MatrixCursor(new String[0]), (db) ->
                db.query(IndexFavorites.TABLE_NAME,
                        new String[]{IndexFavorites.COL_ID,
                                IndexFavorites.COL_SERIAL,
                                IndexFavorites.COL_TIMESTAMP,
                                IndexFavorites.COL_ACTIVE},
                        IndexFavorites.COL_PID + " = ? AND " + IndexFavorites.COL_SYNCHRONISED + "=0",
                        new String[]{getEventCode()},
                        null, null, null));
    }

    /**
     * Get subtype for index serial id
     *
     * @param serial index ID
     * @return display type for index id
     */
    public static String getDetailsDisplayTypeForSerial(long serial) {
        // Reads the event content database, not the user database, and is not wrapped in
        // withSafeDb; any error gives "".
        SQLiteDatabase db = Database.getDB().getSQLiteDatabase();
        Cursor cursor = null;
        String subtype = "";
        if (db != null) {
            try {
                cursor = db.rawQuery("SELECT event_type.details_display_type  FROM event_type WHERE event_type.serial = ?", new String[]{String.valueOf(serial)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        subtype = cursor.getString(0);
                    }
                }
            } catch (Exception dbe) {
                Log.d(TAG, "Couldn't load subtype for index " + serial, dbe);
                subtype = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return subtype;
    }

    /**
     * Gets a list of unsynchronised index activity to update the remote account
     * with or delete
     *
     * @param active should get active favourites
     * @return unsynched index favorite cursor
     */
    public static Cursor getUnSynchronised(boolean active) {

        // Matches favourites of any degree (active >= 1) when active is true, and removed rows
        // (active = 0) when it is false.
        return getDb().query(IndexFavorites.TABLE_NAME,
                new String[]{IndexFavorites.COL_ID,
                        IndexFavorites.COL_SERIAL,
                        IndexFavorites.COL_TIMESTAMP,
                        IndexFavorites.COL_ACTIVE},
                IndexFavorites.COL_PID + " = ? AND " + IndexFavorites.COL_SYNCHRONISED + "=0 AND " + COL_ACTIVE + (active ? " >= ?" : " = ?"),
                new String[]{getEventCode(), active ? "1" : "0"},
                null, null, null);
    }

    /**
     * Marks the given set of Index activity as synchronised with the remote
     * account
     *
     * @param favorites list of id
     */
    public static void setSynchronised(final Collection<Integer> favorites) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "setSynchronised", db -> {
            ContentValues v = new ContentValues();
            v.put(IndexFavorites.COL_SYNCHRONISED, 1);

            db.update(IndexFavorites.TABLE_NAME,
                    v,
                    IndexFavorites.COL_ID + " IN (" + TextUtils.join(",", favorites) + ") AND " +
                            IndexFavorites.COL_PID + " = ?",
                    new String[]{getEventCode()});
            return null;
        });
    }

    /**
     * Gets a list of index activity not yet synchronised externally
     *
     * @return unsynched index activity cursor
     */
    public static Cursor getUnSynchronisedExt() {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getUnSynchronisedExt", new MatrixCursor(new String[0]), (db) ->
                db.query(IndexFavorites.TABLE_NAME,
                        new String[]{IndexFavorites.COL_ID,
                                IndexFavorites.COL_SERIAL,
                                IndexFavorites.COL_TIMESTAMP,
                                IndexFavorites.COL_ACTIVE},
                        IndexFavorites.COL_PID + " = ? AND " + IndexFavorites.COL_SYNCHRONISED_EXT + "=0",
                        new String[]{getEventCode()},
                        null, null, null));
    }

    /**
     * Marks the given set of Index activity as synchronised externally
     *
     * @param favorites list of id
     */
    public static void setSynchronisedExt(final Collection<Integer> favorites) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "setSynchronisedExt", db -> {
            // Null is ignored here, unlike setSynchronised, which joins its argument with no null
            // check.
            if (favorites != null) {
                ContentValues v = new ContentValues();
                v.put(IndexFavorites.COL_SYNCHRONISED_EXT, 1);

                db.update(IndexFavorites.TABLE_NAME,
                        v,
                        IndexFavorites.COL_ID + " IN (" + TextUtils.join(",", favorites) + ") AND " +
                                IndexFavorites.COL_PID + " = ?",
                        new String[]{getEventCode()});
            }
            return null;
        });
    }

    /**
     * Returns the event code.
     *
     * @return The event code.
     */
    private static String getEventCode() {
        AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);

        String eventCode = appInfoProvider.getAppInfo().getEventCode();
        // Any empty or null event code becomes "", so the pid filters still get a bound value.
        if (TextUtils.isEmpty(eventCode)) {
            eventCode = "";
        }
        return eventCode;
    }
}
