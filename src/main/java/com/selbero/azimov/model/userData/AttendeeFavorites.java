/*
 * Stores favorite attendees per event in the user database, one row per serial and event code,
 * with the degree in active and two flags for pending syncs. Every read and write runs inside
 * UserDatabaseSyncAccess.withSafeDb and filters on the selected event's code from getEventCode.
 * moveToNextStatus cycles a degree and writes it through addAttendee with mode 0, making the row
 * pending for both syncs; a sync reads pending rows with getUnSynchronised or
 * getUnSynchronisedExt, then marks their _id values with setSynchronised or setSynchronisedExt.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

/**
 * The user's favorite attendees, in the user database, kept like the favorite venues: one row
 * per attendee and event, its degree in "active" (0: not a favorite), and whether the row went
 * to the favorites sync (synchronised) and to the external one (synchronised_ext).
 */
public class AttendeeFavorites extends UserDataBase {

    public static final String TABLE_NAME = "AttendeeFavorites";
    private static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_PID = "pid";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronised_ext";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SERIAL + " INTEGER, "
            + COL_PID + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
            + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0), "
            + "UNIQUE (" + COL_SERIAL + ", " + COL_PID + ") );";

    public static boolean isFavorite(Context context, long serial) {
        // Any degree of 1 or more counts as a favorite; a missing row reads as 0.
        return getFavoriteStatus(serial) >= 1;
    }

    public static int getFavoriteStatus(long serial) {
        // 0 is the fallback handed to withSafeDb for this read.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getFavoriteStatus", 0, (db) -> {
            try (Cursor c = db.query(TABLE_NAME, new String[]{COL_ACTIVE},
                    COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                    new String[]{Long.toString(serial), getEventCode()}, null, null, null)) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        });
    }

    /**
     * Sets an attendee's favorite degree. Mode 0 marks the row unsynchronised on both syncs,
     * mode 1 sets the favorites sync flag to syncValue, mode 2 the external one.
     */
    public static void addAttendee(long serial, int syncValue, int active, String timestamp, int mode) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "addAttendee", (db) -> {
            final ContentValues values = new ContentValues();
            // Example: mode 1 with syncValue 1 writes synchronised = 1 and leaves synchronised_ext
            // out, so an update keeps its old value and an insert takes the default 0; a mode
            // other than 0, 1 or 2 writes neither flag.
            if (mode == 0 || mode == 1) {
                values.put(COL_SYNCHRONISED, mode == 0 ? 0 : syncValue);
            }
            if (mode == 0 || mode == 2) {
                values.put(COL_SYNCHRONISED_EXT, mode == 0 ? 0 : syncValue);
            }
            values.put(COL_ACTIVE, active);
            // Without a timestamp the row gets the current time as a UTC ISO string, not the
            // column's CURRENT_TIMESTAMP default.
            values.put(COL_TIMESTAMP, timestamp != null ? timestamp : DateUtil.getDatetimeAsUtcIsoString(new Date()));
            final String[] key = {Long.toString(serial), getEventCode()};
            // Update first and insert only when no row of that serial and event exists, which
            // keeps the UNIQUE (serial, pid) pair; serial and pid are added to values only for the
            // insert.
            if (db.update(TABLE_NAME, values, COL_SERIAL + " = ? AND " + COL_PID + " = ?", key) == 0) {
                values.put(COL_SERIAL, serial);
                values.put(COL_PID, getEventCode());
                db.insert(TABLE_NAME, null, values);
            }
            return null;
        });
    }

    public static int moveToNextStatus(Context context, Attendee attendee, int favoriteStatus) {
        // The degree wraps around: with a maximum of 3, status 2 becomes (2 + 1) % 3 = 0, no
        // longer a favorite, and 0 becomes 1.
        final int newStatus = (favoriteStatus + 1) % RankingFavorite.getMaxFavoriteDegree();
        addAttendee(attendee.serial(), 0, newStatus, null, 0);
        return newStatus;
    }

    /**
     * The serials of the favorite attendees of the event, comma separated.
     */
    public static String getActiveAttendees() {
        return LegacyFavoritesUtil.getActiveSerialCSV(TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    public static Cursor getUnSynchronised() {
        return unsynchronised(COL_SYNCHRONISED);
    }

    public static Cursor getUnSynchronisedExt() {
        return unsynchronised(COL_SYNCHRONISED_EXT);
    }

    private static Cursor unsynchronised(String flag) {
        // The caller owns and must close the cursor; the fallback is an empty cursor with no
        // columns.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getUnSynchronised", new MatrixCursor(new String[]{}), (db) ->
                db.query(TABLE_NAME, new String[]{COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE},
                        COL_PID + " = ? AND " + flag + " = 0", new String[]{getEventCode()}, null, null, null));
    }

    public static void setSynchronised(Collection<Integer> ids) {
        markSynchronised(COL_SYNCHRONISED, ids);
    }

    public static void setSynchronisedExt(Collection<Integer> ids) {
        markSynchronised(COL_SYNCHRONISED_EXT, ids);
    }

    private static void markSynchronised(String flag, Collection<Integer> ids) {
        // No ids means nothing to mark and no database access.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "setSynchronised", (db) -> {
            final ContentValues cv = new ContentValues();
            cv.put(flag, 1);
            // Arguments follow the placeholders: the ids, then the event code; ids 4 and 7 give
            // _id IN (?,?) AND pid = ? with 4, 7 and the code.
            final String[] args = new String[ids.size() + 1];
            int i = 0;
            for (Integer id : ids) {
                args[i++] = String.valueOf(id);
            }
            args[i] = getEventCode();
            db.update(TABLE_NAME, cv, COL_ID + " IN (" + TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?"))
                    + ") AND " + COL_PID + " = ?", args);
            return null;
        });
    }

    private static String getEventCode() {
        final String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A null or empty event code becomes "", so rows are still keyed by a non-null pid.
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }
}
