package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqliteDB;

import java.io.IOException;
import java.io.InputStream;

/**
 * The schedule database's map regions (map_region) and the one the map shows now (kept in the
 * event's preferences).
 */
public final class MapRegion {

    private static final String PREF_CURRENT_MAP_REGION = "current_map_region";

    public static final Projection PROJECTION_MAP_REGION_LIST = new Projection(
            "map_region.serial _id",
            "map_region.name",
            "map_region.subtitle",
            "map_region.tiles_url",
            "map_region.sort_order");

    private MapRegion() {
    }

    public static long getCurrentMapRegionSerial() {
        return Prefs.getInstance().get(PREF_CURRENT_MAP_REGION, -1L);
    }

    public static void setCurrentMapRegionSerial(long serial) {
        Prefs.getInstance().put(PREF_CURRENT_MAP_REGION, serial);
    }

    /** How many regions the main map offers. */
    public static int getCount() {
        final SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, "map_region")) {
            return 0;
        }
        try (Cursor c = db.query("SELECT COUNT(*) FROM map_region WHERE show_main_map = 1")) {
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The map region the venue is linked to (venue_map_region_links), -1 when it has none. */
    public static long getMapRegionSerialFromVenueSerial(long venueSerial) {
        final SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, "venue_map_region_links")) {
            return -1L;
        }
        try (Cursor c = db.query("SELECT map_region FROM venue_map_region_links WHERE venue = ?1", new String[]{String.valueOf(venueSerial)})) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1L;
        }
    }

    /** The tile overlay of the current region, null when it has none. */
    public static String getCurrentOverlayUrl() {
        return column(getCurrentMapRegionSerial(), "tiles_url");
    }

    /** Whether the region is an outdoor (ocean) map region. */
    public static boolean isMapRegionInOcean(long serial) {
        return "1".equals(column(serial, "ocean_map"));
    }

    /** Overlay maps are never being copied from the app's assets here. */
    public static boolean areOverlayMapsCopying() {
        return false;
    }

    /** Whether the overlay's tiles come with the app (assets/maps/<file name>). */
    public static boolean isMapRegionPackaged(Context context, String overlayUrl) {
        if (TextUtils.isEmpty(overlayUrl)) {
            return false;
        }
        try (InputStream in = context.getAssets().open("maps/" + Uri.parse(overlayUrl).getLastPathSegment())) {
            return in != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static String column(long serial, String column) {
        final SqliteDB db = Database.getDB();
        if (serial < 0 || db == null || !SqliteDB.fieldExists("map_region", column)) {
            return null;
        }
        try (Cursor c = db.query("SELECT " + column + " FROM map_region WHERE serial = ?1", new String[]{String.valueOf(serial)})) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
