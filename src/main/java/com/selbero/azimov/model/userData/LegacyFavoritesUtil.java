package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.Model;

/**
 * Shared helpers for the per-type favourites tables, which are addressed by their table and column
 * names.
 */
public class LegacyFavoritesUtil {

    private static final String TAG = "LegacyFavoritesUtil";

    /**
     * Get the favorite status for a specific content type
     *
     * @param context context
     * @param type content type table
     * @param serial event serial
     * @return favourite status, or -1 for an unknown type
     */
    public static int getFavoriteStatus(Context context, String type, long serial) {
        int status = -1;
        // fetch based on content type
        switch (type) {
            case "event":
                status = EventFavorites.getFavoriteStatus(serial);
                break;
            case "venue":
                status = VenueFavorites.getFavoriteStatus(serial);
                break;
            case "event_type":
                status = IndexFavorites.getFavoriteStatus(serial);
                break;
            case "attendee":
                status = AttendeeFavorites.getFavoriteStatus(serial);
                break;
        }
        return status;
    }

    /**
     * Get the active favorites for a db table, serial, pid and active fields
     *
     * @param table  favorites table to use
     * @param serial serial field name
     * @param pid    PID field name
     * @param active active field name
     * @return the serial of items as a CSV string, empty if no favorites
     */
    protected static String getActiveSerialCSV(final String table, final String serial, final String pid, final String active) {

        // Filters by Model.getPid(); any database failure gives "".
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getActiveSerialCSV", "", (db) -> {

            Cursor c = db.query(table,
                    new String[]{serial},
                    pid + " = ? AND " + active + " >= 1",
                    new String[]{Model.getPid()},
                    null,
                    null, null);

            // get the cursor and close
            String results = getCSVStringFromCursorFirstItem(c);
            c.close();

            return results;
        });
    }

    /**
     * Get the active favorites for a db table, serial, pid and active fields, excluding a value
     *
     * @param table  favorites table to use
     * @param serial serial field name
     * @param pid    PID field name
     * @param active active field name
     * @param notIn  serial value to exclude
     * @return the serial of items as a CSV string, empty if no favorites
     */
    protected static String getActiveSerialCSVNotIn(final String table, final String serial, final String pid, final String active, final String notIn) {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getActiveSerialCSVNotIn", "", (db) -> {

            Cursor c = db.query(table,
                    new String[]{serial},
                    pid + " = ? AND " + active + " >= 1 and " + serial + " NOT IN ( ? )",
                    new String[]{Model.getPid(), notIn},
                    null,
                    null, null);

            // get the cursor and close
            String results = getCSVStringFromCursorFirstItem(c);
            c.close();

            return results;
        });
    }


    /**
     * Get the comma separated string from the cursor's first column.
     *
     * @param c the cursor to read
     * @return the first column values joined with commas
     */
    public static String getCSVStringFromCursorFirstItem(Cursor c) {
        // Joins the first column with commas and no quoting, for example rows 5, 9 give "5,9"; an
        // empty cursor gives "". The cursor is read from its current position and is not closed
        // here.
        StringBuilder sb = new StringBuilder();

        while (c.moveToNext()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(c.getString(0));
        }

        return sb.toString();
    }
}
