/*
 * Models one row of the top_filter table and the app-wide choice of filter. Instances load their
 * name, pictures and color lazily through HYDRATION_QUERY when hydrate is called. Static helpers
 * query the table directly for counts, cursors, loaders, arrays of serials and names, and the day
 * range of linked events. The serial ALL_SERIAL stands for an "All" entry that has no row, and
 * name, getColor and the showAll options handle it separately. The selected serial is stored in
 * Prefs under PREF_NAME.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;

/**
 * A top filter.
 */
public class TopFilter extends DataObject {

    private static final String TAG = "TopFilter";

    /**
     * Marker serial for the "All" choice; it is also the selection returned when nothing is
     * stored.
     */
    public static final long ALL_SERIAL = -1;

    private static final String TABLE_NAME = "top_filter";
    private static final String TYPE = TABLE_NAME;

    public final static String PREF_NAME = "com.selbero.azimov.model.TopFilter.PREF_NAME";
    public final static String KEY_NAME = "com.selbero.azimov.model.TopFilter.KEY_NAME";
    public final static String KEY_SERIAL = "com.selbero.azimov.model.TopFilter.KEY_SERIAL";
    public static final String SENDER_CLASSNAME = "com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME";

    public static final String INTENT_ACTION_URI = "com.selbero.azimov.model.TopFilter.INTENT_URL";

    /**
     * Stays empty until hydration fills it from the color column.
     */
    private String mColor = "";

    public int getColor() {
        // -1 equals ALL_SERIAL: the All entry takes its color from the topfilter_all_color theme
        // resource, or white if that lookup gives null.
        if (mSerial == -1)  {
            Integer color = Theme.GetColor.with(Controller.getContext()).res(R.color.topfilter_all_color).getColor();
            return color != null ? color : Color.WHITE;
        } else {
            hydrate();

            // Example: "#FF0000" parses to red, while an empty or unparseable value is logged and
            // falls through to white.
            if (!TextUtils.isEmpty(mColor)) {
                try {
                    return Color.parseColor(mColor);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "INVALID color = " + mColor, e);
                }
            }
        }
        return Color.WHITE;
    }

    /**
     * Get the currently selected filter
     *
     * @param c - a context
     */
    public static long getSelected(final Context c) {
        // The context is not used; the value comes from Prefs.
        return getSerialFromPrefs();
    }

    public static void select(final Context c, final long id) {
        saveSerialToPrefs(c, id);
    }

    public static long getSerialFromPrefs() {
        Prefs prefs = Prefs.getInstance();
        long serial = ALL_SERIAL;

        try {
            // When the stored value is not a long, the read throws ClassCastException. The value
            // is then read as an int and written back as a long, so later reads succeed on the
            // first path. Example: a stored int 3 is returned as 3L.
            serial = prefs.get(PREF_NAME, ALL_SERIAL);
        } catch (ClassCastException e) {

            // the stored value may be an int; read it and store it back as a long
            int defaultValue = (int) ALL_SERIAL;
            int intSerial = prefs.get(PREF_NAME, defaultValue);
            serial = intSerial;
            prefs.put(PREF_NAME, serial);
        }

        return serial;
    }

    public static void saveSerialToPrefs(Context context, long id) {
        Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_NAME, id);
    }


    // HYDRATION

    public TopFilter(final long id) {
        super(id);
    }

    /**
     * The column order in the SELECT must match the indexes read in onRow; ?1 stands for the
     * filter's serial.
     */
    protected static RowQuery HYDRATION_QUERY = new RowQuery(
            "SELECT name, picture_url, picture_thumb_url,color FROM top_filter WHERE serial = ?1") {
        @Override
        protected void onRow(final DataObject object, final Cursor c) throws SQLException {
            final TopFilter m = (TopFilter) object;
            m.mName = SqliteDB.string(c, 0, null);
            m.mPicture_url = SqliteDB.string(c, 1, null);
            m.mPictureBigUrl = SqliteDB.string(c, 2, null);
            // color defaults to an empty string, so getColor falls back to white.
            m.mColor = SqliteDB.string(c, 3, "");
        }

    };

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    // CACHE

    /**
     * Check to see if TopFilters available
     *
     */
    public static boolean isEmpty() {
        // True only when the count is zero.
        if (topfilter_count() == 0) return true;
        return false;
    }

    /**
     * Get the number of TopFilter objects
     *
     */
    public static int topfilter_count() {
        // The COUNT(*) query runs inside the runnable that is handed to PrefsCache under the key
        // topfilter_count.
        return PrefsCache.getInt("topfilter_count", new PrefsCache.IntRunnable() {
            @Override
            public int run() {
                return db_double("SELECT COUNT(*) FROM top_filter", 0.0).intValue();
            }
        });
    }

    // ALL

    /**
     * Get all the top filters
     */
    public static Cursor all() {
        try {
            final SqliteDB db = Database.getDB();
            // Some schemas have Android-specific picture columns. An empty Android URL is turned
            // into null so that COALESCE falls back to the generic one. Example:
            // picture_url_android '' with picture_url 'a.png' gives 'a.png'.
            if (SqliteDB.fieldExists(db, TABLE_NAME, "picture_url_android")) {
                return db.query("SELECT serial as _id, name, COALESCE(" +
                        "CASE picture_url_android WHEN '' THEN null ELSE picture_url_android END," +
                        " picture_url" +
                        ") AS picture_url, COALESCE(" +
                        "CASE picture_thumb_url_android WHEN '' THEN null ELSE picture_thumb_url_android END," +
                        " picture_thumb_url" +
                        ") AS picture_thumb_url FROM top_filter");
            }
            return db.query("SELECT serial as _id, name, picture_url, picture_thumb_url " +
                    "FROM top_filter");
        } catch (Throwable e) {
            // Any failure is logged and null is returned, so callers must check for null.
            Log.e(TAG + ".all()", e.toString());
        }
        return null;
    }

    public static SqlCursorLoader allCursorLoader(Context context, boolean showAll) {
        try {
            SqlQuery q = new SqlQuery();
            // With showAll, a synthetic row is joined to the table rows by UNION; it has _id -1,
            // the localized All name, and an empty color and picture.
            if (showAll)
                q.sqlAppend("SELECT -1 as _id, '" + context.getString(R.string.topfilter_all) + "' as name, '', '' UNION ");
            q.sqlAppend("SELECT serial as _id, name, color, picture_url FROM top_filter");
            return new SqlCursorLoader(context, q);
        } catch (Throwable e) {
            // Errors are logged and null is returned instead of a loader.
            Log.e(TAG + ".allCursorLoader(context, " + showAll + ")", e.toString());
        }
        return null;

    }

    // ATTRIBUTES

    /**
     * Get the name of the filter, or "All" if ALL_SERIAL
     */
    @Override
    public String name() {
        // ALL_SERIAL has no table row, so its name comes from the string resource instead of from
        // hydration.
        if (mSerial == ALL_SERIAL) {
            return Controller.getContext().getString(R.string.topfilter_all);
        } else {
            return super.name();
        }
    }

    // STATIC

    /**
     * Get the name of a TopFilter given its serial, or "All" if ALL_SERIAL.
     */
    public static String getTopFilterNameBySerial(long serial) {
        if (serial == ALL_SERIAL) {
           return Controller.getContext().getString(R.string.topfilter_all);
        } else {
            // Returns null when no row has that serial.
            return db_ascii("SELECT name FROM top_filter WHERE serial = " + serial, null);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Gets an array of filter serials
     */
    public static long[] getTopFilterSerials(boolean showAll) {
        return getTopFilterSerials(showAll, TABLE_NAME);
    }

    /**
     * Gets an array of filter serials
     *
     * @param tablename - a table name
     */
    public static long[] getTopFilterSerials(boolean showAll, String tablename) {
        Cursor c = null;
        long[] serials = {};

        try {
            final SqliteDB db = Database.getDB();

            c = db.query("SELECT name, serial FROM " + tablename + " ORDER BY sort_order");
            if (showAll) {
                // With showAll the array is one element longer and ALL_SERIAL takes index 0,
                // shifting every row by one. Example: rows 12 and 7 in sort_order give [-1, 12,
                // 7].
                serials = new long[c.getCount() + 1];
                serials[0] = ALL_SERIAL;
                while (c.moveToNext()) {
                    serials[c.getPosition() + 1] = c.getInt(1);
                }
            } else {
                serials = new long[c.getCount()];
                while (c.moveToNext()) {
                    serials[c.getPosition()] = c.getInt(1);
                }
            }
        } catch (Throwable e) {
            // On failure the array built so far is returned, which is the initial empty array if
            // the query itself failed; the finally block always closes the cursor.
            Log.e(TAG + ".getTopFilterSerials(" + showAll + ")", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return serials;
    }

    /**
     * Get an array of the top filters' names ordered by the `sort_order` field
     */
    public static String[] getTopFilterNamesOrderBySort(boolean showAll) {
        // orderBy is appended as raw SQL after the table name; an empty string applies no
        // ordering.
        return getTopFilterNames(showAll, TABLE_NAME, "ORDER BY sort_order");
    }

    /**
     * Gets an array of filter names, or null on error
     *
     * @param tablename - a table name
     */
    public static String[] getTopFilterNames(boolean showAll, String tablename, String orderBy) {
        Cursor c = null;
        String[] filters = {};

        try {
            final SqliteDB db = Database.getDB();

            c = db.query("SELECT name, serial FROM " + tablename + " " + orderBy);
            if (showAll) {
                // Same layout as getTopFilterSerials: with showAll the localized All name sits at
                // index 0.
                filters = new String[c.getCount() + 1];
                filters[0] = Controller.getContext().getString(R.string.topfilter_all);
                while (c.moveToNext()) {
                    filters[c.getPosition() + 1] = c.getString(0);
                }
            } else {
                filters = new String[c.getCount()];
                while (c.moveToNext()) {
                    filters[c.getPosition()] = c.getString(0);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG + ".getTopFilterNames(context, " + showAll + ")", e.toString());
            // Unlike getTopFilterSerials, an error here yields null instead of a partial array;
            // the finally block still closes the cursor.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return filters;

    }


    /**
     * Return the first day
     */
    public final Date first_day() {
        // Takes the earliest time_start among events linked to this filter and truncates it with
        // DateUtil.midnight; last_day does the same with the latest time_start.
        return DateUtil.midnight(Database.getDB().get_datetime(
                "SELECT MIN(time_start) FROM event WHERE top_filter_ref = " + serial()));
    }

    /**
     * Return the last day
     */
    public final Date last_day() {
        return DateUtil.midnight(Database.getDB().get_datetime("SELECT MAX(time_start) FROM event WHERE top_filter_ref = " + serial()));
    }

}
