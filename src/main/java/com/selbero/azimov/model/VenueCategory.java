package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.SqliteDB;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The schedule database's venue categories, and those the user picked in the map's venue filter
 * (kept in the event's preferences).
 */
public final class VenueCategory {

    static final String PREF_SELECTED = "venue_category_selected";

    private VenueCategory() {
    }

    /** The categories picked in the venue filter (none: no filter). */
    public static Set<Long> getSelected(Context context) {
        final Set<Long> selected = new LinkedHashSet<>();
        final String csv = Prefs.getInstance().get(PREF_SELECTED, (String) null);
        if (!TextUtils.isEmpty(csv)) {
            for (String serial : csv.split(",")) {
                selected.add(Long.parseLong(serial.trim()));
            }
        }
        return selected;
    }

    /** Whether the event has no venue categories. */
    public static boolean isEmpty(Context context) {
        final SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, "venue_category")) {
            return true;
        }
        try (Cursor c = db.query("SELECT serial FROM venue_category LIMIT 1")) {
            return c == null || !c.moveToFirst();
        }
    }
}
