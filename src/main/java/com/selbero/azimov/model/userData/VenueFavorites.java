package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.table.VenueTable;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.Date;

/**
 * Enables local synchronisation of saved venues
 */
public class VenueFavorites extends UserDataBase {

    private final static String TAG = VenueFavorites.class.getSimpleName();

    public static final String TABLE_NAME = "VenueFavorites";
    private static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    private static final String COL_NAME = "name";

    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_PID = "pid";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronisedext";

    /**
     * A serial can appear in only one row across all events, since serial alone is UNIQUE and pid
     * is not part of that key. New rows start active=1 and unsynchronised on both channels.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SERIAL + " INTEGER UNIQUE, "
            + COL_PID + " TEXT, "
            + COL_NAME + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
            + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0) );";

    /**
     * Get all venues
     *
     * @param cx
     * @return
     */
    public static Cursor getAllCursor(Context cx) {
        // This reads through getDb() directly rather than withSafeDb, so no fallback value is
        // returned if the database is unavailable.
        return getDb().query(
                TABLE_NAME,
                new String[]{COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE, COL_SYNCHRONISED},
                COL_PID + " = ?",
                new String[]{getEventCode()}, null, null, null);
    }

    /**
     * Check if an venue is a favorite
     *
     * @param cx
     * @param serial
     * @return
     */
    public static boolean isFavorite(Context cx, long serial) {
        // If the database is unavailable the fallback is false, so the venue reads as not a
        // favorite.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "isFavorite", false, (db) -> {
            boolean favorite = false;

            Cursor c = db.query(
                    TABLE_NAME,
                    new String[]{COL_SERIAL},
                    COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1",
                    new String[]{Long.toString(serial), getEventCode()}, null, null, null);

            if (c.moveToFirst()) {
                favorite = true;
            }
            c.close();

            return favorite;
        });
    }

    /**
     * Get the favorite status
     * <p>
     * 0: not in the favorites
     *
     * @param serial
     * @return
     */
    public static int getFavoriteStatus(long serial) {

        // The fallback is 0, which callers read as not in the favorites.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getFavoriteStatus", 0, (db) -> {

            int status = 0;
            Cursor c = db.query(
                    TABLE_NAME,
                    new String[]{COL_ACTIVE},
                    COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0",
                    new String[]{Long.toString(serial), getEventCode()}, null, null, null);
            if (c.moveToFirst()) {
                status = c.getInt(0);
            }
            c.close();
            return status;
        });
    }

    /**
     * Get the active state of a venue
     *
     * @param cx
     * @param serial
     * @return null if not present
     */
    public static Integer getVenueActiveState(Context cx, long serial) {

        // A null result means no row exists for this serial and event, which is different from a
        // row that exists with active=0.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getVenueActiveState", null, (db) -> {
            // last active value found
            int iREt = 0;
            boolean returnResult = false;

            // get ALL
            Cursor c = db.query(
                    TABLE_NAME,
                    new String[]{COL_ACTIVE},
                    COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                    new String[]{Long.toString(serial), getEventCode()}, null, null, null);

            if (c != null) {
                // When more than one row matches, the last one the cursor returns wins.
                while (c.moveToNext()) {
                    // return the value
                    iREt = c.getInt(0);
                    // flag positive
                    returnResult = true;
                }
                c.close();
            }

            // check if there has been any positive result
            if (!returnResult) {
                return null;
            } else {
                return iREt;
            }
        });
    }

    /**
     * Add an venue - locally
     *
     * @param serial
     */
    public static void addVenue(long serial) {
        addVenue(new Venue(serial));
    }

    /**
     * Add an venue - local
     *
     * @param p
     */
    public static void addVenue(Venue p) {
        // This passes active=1 with mode 0, so both sync flags are reset to 0 and the change is
        // queued for both channels.
        addVenue(p, 0, 0, 1, null);
    }

    /**
     * Add an venue - local
     *
     * @param p
     * @param syncValue
     * @param active
     * @param timestamp
     * @param mode
     */
    public static void addVenue(Venue p, int syncValue, int active, String timestamp, int mode) {
        // Mode 0 resets both sync flags to 0, mode 1 sets only the synchronised flag, and mode 2
        // sets only the external flag. Any other mode writes nothing.
        switch (mode) {
            case 0:
                addVenue(p, 0, 0, active, timestamp);
                break;
            case 1:
                addVenue(p, syncValue, null, active, timestamp);
                break;
            case 2:
                addVenue(p, null, syncValue, active, timestamp);
                break;
        }
    }

    /**
     * Add data to the favorites DB
     * If a null value is passed no updating takes place
     *
     * @param p
     * @param synchronised
     * @param synchronisedExt
     * @param active
     * @param timestamp
     */
    public static void addVenue(Venue p, Integer synchronised, Integer synchronisedExt, int active, String timestamp) {

        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "addVenue", (db) -> {


            // build values
            String id = String.valueOf(p.serial());
            ContentValues values = new ContentValues();
            if (synchronised != null) {
                values.put(COL_SYNCHRONISED, synchronised);
            }
            if (synchronisedExt != null) {
                values.put(COL_SYNCHRONISED_EXT, synchronisedExt);
            }
            values.put(COL_ACTIVE, active);

            // get the favorite status for the venue
            Integer state = getVenueActiveState(Controller.getContext(), p.serial());

            // Only a new row gets serial, pid and name. The timestamp is left to the column
            // default CURRENT_TIMESTAMP, so the timestamp argument is ignored on insert.
            if (state == null) {
                values.put(COL_SERIAL, id);
                values.put(COL_PID, getEventCode());
                values.put(COL_NAME, p.name());

                // serial is unique across events, so a row of another event is taken over;
                // otherwise insert
                if (db.update(TABLE_NAME, values, COL_SERIAL + " = ?", new String[]{id}) == 0) {
                    db.insert(TABLE_NAME, null, values);
                }
            } else {

                // set the timestamp
                if (timestamp == null) {
                    // An update without an explicit timestamp is stamped with the current time as
                    // a UTC ISO string.
                    values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
                } else {
                    values.put(COL_TIMESTAMP, timestamp);
                }

                // update
                db.update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[]{
                        id, getEventCode()
                });
            }

            return null;
        });
    }

    /**
     * Save an venue from sync update
     *
     * @param cx
     * @param serial
     * @param active
     * @param timestamp
     */
    public static void updateVenueFromSyncMerge(Context cx, long serial, String active, String timestamp) {
        updateVenueFromSyncMerge(cx, serial, active, DateUtil.datetimeFromIso8601(timestamp));
    }

    /**
     * Update an venue from a sync merge statement
     *
     * @param cx
     * @param serial
     * @param active
     * @param timestamp
     */
    public static void updateVenueFromSyncMerge(Context cx, long serial, String active, Date timestamp) {

        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "updateVenueFromSyncMerge", (db) -> {

            ContentValues cv = new ContentValues();
            cv.put(COL_PID, getEventCode());
            cv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(timestamp));
            cv.put(COL_ACTIVE, active);
            // A merged value comes from the sync source, so it is marked synchronised and not
            // queued for sending again.
            cv.put(COL_SYNCHRONISED, 1);

            // The update matches on serial alone, not on pid. A row that belongs to another event
            // is therefore taken over and its pid is rewritten to the current event.
            int x = db.update(TABLE_NAME, cv, COL_SERIAL + "=?", new String[]{
                    String.valueOf(serial)
            });

            // The insert happens only when no row matched at all. Because serial is UNIQUE,
            // inserting first would fail for an existing serial.
            if (x == 0) {
                cv.put(VenueFavorites.COL_SERIAL, serial);
                db.insert(TABLE_NAME, null, cv);
            }

            return null;
        });
    }

    /**
     * Deactivate venue
     *
     * @param serial
     */
    public static void deactivateVenue(long serial) {
        deactivateVenue(new Venue(serial));
    }

    /**
     * Deactivate an venue - local
     *
     * @param p
     */
    public static void deactivateVenue(Venue p) {


        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "deactivateVenue", (db) -> {
            // build values for an update
            ContentValues values = new ContentValues();
            values.put(COL_ACTIVE, "0");
            // Clearing both flags queues the deactivation for both sync channels. The row is kept
            // with active=0 so the removal itself can be synced.
            values.put(COL_SYNCHRONISED, "0");
            values.put(COL_SYNCHRONISED_EXT, "0");
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

            db.update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[]{
                    String.valueOf(p.serial()),
                    getEventCode()
            });

            return null;
        });
    }

    /**
     * Invert the favorites status of an venue
     *
     * @param cx
     * @param id
     */
    public static void invertVenueFavorite(Context cx, int id) {
        invertVenueFavorite(cx, new Venue(id));
    }

    /**
     * Invert a favorite status on an venue
     *
     * @param cx
     * @param p
     * @return
     */
    public static boolean invertVenueFavorite(Context cx, Venue p) {
        if (isFavorite(cx, p.serial())) {
            deactivateVenue(p);
            return false;
        } else {
            addVenue(p);
            return true;
        }
    }

    /**
     * Move to the NEXT status for a favorite venue
     *
     * @param c
     * @param p
     * @return
     */
    public static int moveToNextStatus(Context c, Venue p, int favoriteStatus) {
        // Status cycles from 0 up to the max degree minus 1 and then wraps. For example, with a
        // max degree of 3 the sequence is 0, 1, 2, 0. Status 1 goes through addVenue so a missing
        // row gets created, and status 0 deactivates the row.
        int newStatus = (favoriteStatus + 1) % RankingFavorite.getMaxFavoriteDegree();
        if (newStatus == 0) {
            deactivateVenue(p);
        } else if (newStatus == 1) {
            addVenue(p);
        } else {
            // This only updates the row, so it relies on one already existing from status 1. The
            // sync flags are reset in updateStatus.
            updateStatus(c, p, newStatus);
        }

        return newStatus;
    }


    /**
     * @param c
     * @param p
     * @param status
     */
    public static void updateStatus(Context c, final Venue p, int status) {


        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "updateStatus", (db) -> {

            ContentValues values = new ContentValues();
            values.put(COL_ACTIVE, Integer.valueOf(status));
            values.put(COL_SYNCHRONISED, 0);
            values.put(COL_SYNCHRONISED_EXT, 0);
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

            db.update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[]{
                    String.valueOf(p.serial()),
                    getEventCode()
            });

            return null;



        });
    }

    /**
     * Get all active venue serials, as CSV
     *
     * @return
     */
    public static String getActiveVenuesSerialCSV() {
        return LegacyFavoritesUtil.getActiveSerialCSV(VenueFavorites.TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    public static SqlCursorLoader getVenuesForTypesCursorLoader(Context context, String favorites, String[] filter)
    {
        SqlQuery mFilterQuery = new SqlQuery();
        mFilterQuery.sqlAppend("SELECT DISTINCT serial AS _id FROM venue");
        // favorites is placed into the SQL as-is, so it must be a comma-separated list of numbers.
        // An empty string produces "IN ()".
        mFilterQuery.sqlAppend(" WHERE serial IN (" + favorites + ") ");
        // populate values
        if (filter.length > 0) {
            // escape quotes so the values stay inside their SQL string literals
            String[] escaped = new String[filter.length];
            for (int i = 0; i < filter.length; i++) {
                // Null entries stay null and are joined into the SQL as the text null.
                escaped[i] = filter[i] == null ? null : filter[i].replace("'", "''");
            }
            mFilterQuery.sqlAppend(
                    " AND " +
                    VenueTable.VenueColumns.T_DETAILS_DISPLAY_TYPE +
                            " IN ('" + TextUtils.join("','", escaped) + "')");
        }

        mFilterQuery.sqlAppend(" ORDER BY sort_order, name");

        return new SqlCursorLoader(context, mFilterQuery);
    }

    /**
     * Get all unsynchronised venues
     *
     * @return
     */
    public static Cursor getUnSynchronised() {
        // The fallback is an empty cursor with no columns, so callers still get a cursor they can
        // iterate and close.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getUnSynchronised", new MatrixCursor(new String[] {}), (db) -> {
                // get all
            return db.query(
                    TABLE_NAME,
                    new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                    COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
                    new String[]{getEventCode()}, null, null, null);
        });
    }

    /**
     * Get all venues not synchronised externally
     *
     * @return
     */
    public static Cursor getUnSynchronisedExt() {
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getUnSynchronisedExt", new MatrixCursor(new String[] {}) , (db) -> {
            return db.query(
                    TABLE_NAME,
                    new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                    COL_PID + " = ? AND " + COL_SYNCHRONISED_EXT + "=0",
                    new String[]{getEventCode()}, null, null, null);
        });
    }

    /**
     * Mark as synchronised
     *
     * @param ids
     */
    public static void setSynchronised(Collection<Integer> ids) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "setSynchronised", (db) -> {

            ContentValues cv = new ContentValues();
            cv.put(COL_SYNCHRONISED, 1);

            // The ids are written straight into the SQL text. An empty collection produces "IN
            // ()", and no rows are updated.
            db.update(TABLE_NAME, cv, COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?", new String[]{
                    getEventCode()
            });

            return null;
        });
    }

    /**
     * Mark as synchronised externally
     *
     * @param ids
     */
    public static void setSynchronisedExt(Collection<Integer> ids) {
        // A null collection is skipped here only. setSynchronised does not check for null.
        if (ids != null) {
            UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "setSynchronised", (db) -> {

                ContentValues cv = new ContentValues();
                cv.put(COL_SYNCHRONISED_EXT, 1);

                db.update(TABLE_NAME, cv, COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?", new String[]{
                        getEventCode()
                });

                return null;
            });
        }
    }

    /**
     * Get the event code
     *
     * @return
     */
    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A missing event code becomes the empty string, so rows are still read and written under
        // pid "".
        if (TextUtils.isEmpty(eventCode)) {
            eventCode = "";
        }
        return eventCode;
    }
}
