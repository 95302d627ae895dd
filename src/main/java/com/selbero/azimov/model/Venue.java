/*
 * Models one row of the venue table and builds the SQL that lists venues, sub-venues, events and
 * event types for the UI. Name, street, coordinates and picture URLs are loaded lazily: accessors
 * such as gpsLat() and address_street() call hydrate(), which runs do_hydrate() and
 * HydrationQuery.onRow to fill the cached fields. Other columns are read on each call through
 * getString and getInt. Static builders add joins and WHERE clauses one by one to an SqlQuery and
 * wrap it in an SqlCursorLoader. They check at run time whether optional tables and columns exist,
 * and they consult CONFIG flags and the favourites stores.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.fragments.VenueFilter_F;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class Venue extends DataObject {
    public static final String TYPE = "venue";
    public static final String TYPE_SHORT = "v";
    public static final String TABLE_NAME = "venue";
    public static final String KEY_NAME = "com.selbero.azimov.model.Venue.KEY_NAME";
    public static final String KEY_LAT = "com.selbero.azimov.model.Venue.KEY_LAT";
    public static final String KEY_LONG = "com.selbero.azimov.model.Venue.KEY_LONG";
    /**
     * Kept as a double so it can be passed straight as the db_double fallback in venueCategoryRef
     * and compared with the long category argument of getTopLevelVenuesCursorLoader.
     */
    public static final double NO_VENUE_CATEGORY = -1;
    private static final String TAG = "Venue";
    String address_street_;
    /**
     * Boxed so that null means the hydration row had no value; latLng treats null and 0 alike as
     * no position.
     */
    Double gps_lat_;
    Double gps_long_;
    /**
     * The first %s takes extra select columns and the second takes extra joins; ?1 is bound to
     * this venue's serial. The column order must match the indexes read in HydrationQuery.onRow.
     */
    private String HYDRATION_QUERY_STRING = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s " +
            " FROM venue %s WHERE serial = ?1";
    private int geoId;

    public Venue(long serial) {
        super(serial);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getTypeShort() {
        return TYPE_SHORT;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void openDetails() {
        // When the flag is on, a venue that stands for a single event_type with the same name
        // opens that event_type's details instead. relatedIndexSerial returns 0 unless exactly one
        // event_type is linked, so the indexSerial > 0 check rules out both zero links and several
        // links.
        if (CONFIG.venueFallthroughToEventType()) {
            long indexSerial = relatedIndexSerial();
            Index index = new Index(indexSerial);
            if(indexSerial > 0 && name().equals(index.name())) {
                index.openDetails();
            } else {
                super.openDetails();
            }
        } else {
            super.openDetails();
        }
    }

    @Override
    public String getNavPath() {
        return "/venue";
    }

    @Override
    protected final void do_hydrate() {
        // Both slots are filled with empty strings, which gives the plain query over the venue
        // table alone.
        String query = String.format(HYDRATION_QUERY_STRING, "", "");
        new HydrationQuery(query).run(this);
    }

    public static boolean exists(Long serial) {
        // A null serial short-circuits to false without building a Venue.
        return serial != null && (new Venue(serial)).exist();
    }

    public static String getName(Context context, String name) {
        // Null and empty names both fall back to the configured venue-name text from getTBAText.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return getTBAText();
    }

    public static String getName(Context context, int serial) {
        return getName(context, (new Venue(serial)).name());
    }

    public static String getOriginalSerial_from_serial(long serial) {
        // null is passed as the db_ascii default, so a serial with no row gives that default.
        return db_ascii("SELECT original_serial FROM venue WHERE serial = \'" + serial + "\'", null);
    }

    public static long getSerial_from_originalSerial(String value) {
        return DataObject.getSerial_from_originalSerial(TABLE_NAME, value);
    }

    public static int nbVenues(Context ctx) {
        int result = 0;
        // A COUNT without GROUP BY yields one row, so the result stays 0 only when the cursor is
        // null or cannot move to its first row.
        Cursor cursor = Database.getDB().query("SELECT COUNT(serial) FROM " + TABLE_NAME);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    public final int eventCount(boolean includeThisFloor) {
        int nb = 0;
        SqliteDB db = getDB();
        if (db != null) {
            Cursor cursor = null;
            String query;
            String[] args;
            // With includeThisFloor, the count adds events held in direct child venues, those
            // whose parent_ref is this serial; grandchildren are not reached. Both placeholders
            // receive the same serial. Example: venue 5 with 2 events and child venue 9 with 3
            // events gives 5 when true and 2 when false.
            if (includeThisFloor) {
                query = "SELECT COUNT(e.serial) FROM event e " +
                        "JOIN venue v ON e.venue=v.serial " +
                        "WHERE v.serial=? " +
                        "OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
                String serialValue = String.valueOf(serial());
                args = new String[]{serialValue, serialValue};
            } else {
                query = "SELECT COUNT(e.serial) FROM event e " +
                        "JOIN venue v ON e.venue=v.serial " +
                        "WHERE v.serial=?";
                args = new String[]{String.valueOf(serial())};
            }

            try {
                cursor = db.query(query, args);
                // The COUNT query returns a single row, so the loop sets nb once. Query errors are
                // logged and leave 0.
                while (cursor.moveToNext()) {
                    nb = cursor.getInt(0);
                }
            } catch (SQLiteException | IllegalStateException e) {
                Log.d(TAG, "nb_events: " + e.toString());
            } finally {
                DatabaseUtil.closeCursor(cursor);
            }
        }
        return nb;
    }

    public String nextEvent(Context context) {
        String result = null;
        try {
            // Selects upcoming events at this venue, earliest first, and only the first row is
            // used. time_start is compared as text against the current time formatted by
            // SqliteDB.datetime.
            String query = "SELECT time_start, time_stop, name FROM event WHERE venue=" + serial()
                    + " AND time_start >= '" + SqliteDB.datetime(DateUtil.currentDateTime())
                    + "' ORDER BY time_start";
            Cursor cursor = Database.getDB().query(query);
            if (cursor.moveToFirst()) {
                try {
                    SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.map_box_line_2_time_start_format));
                    SimpleDateFormat endTimeFormat = new SimpleDateFormat(context.getString(R.string.map_box_line_2_time_stop_format));
                    // The text is the event-count prefix from x_events_next, which also counts
                    // sub-venue events, then the start and stop times formatted with the resource
                    // patterns, then the event name. An invalid pattern throws
                    // IllegalArgumentException and leaves the result null.
                    result = context.getString(R.string.x_events_next, eventCount(true)) +
                            timeFormat.format(DateUtil.datetime_from_utc(cursor.getString(0))) + " – " +
                            endTimeFormat.format(DateUtil.datetime_from_utc(cursor.getString(1))) + " " + cursor.getString(2);
                } catch (IllegalArgumentException iae) {
                    Log.w(TAG, "nextEvent", iae);
                }
            }
            cursor.close();
        } catch (Throwable t) {
            Log.w(TAG, "nextEvent", t);
        }
        return result;
    }

    public static SqlCursorLoader placesCursorLoader(Context context, Date whatsOnDate, long mapRegion, float zoom, LatLngBounds bounds) {
        SqlQuery sqlQuery = Venue.placesQuery(context, whatsOnDate, mapRegion, zoom, bounds);
        return new SqlCursorLoader(context, sqlQuery);
    }

    /**
     * mapRegion -1 disables the region filter and a null whatsOnDate disables the day filter; a
     * null zoom or null bounds skip those checks.
     */
    public static SqlQuery placesQuery(Context context, Date whatsOnDate, long mapRegion, Float zoom, LatLngBounds bounds) {
        SqlQuery sqlQuery = new SqlQuery();
        // DISTINCT is needed because the event and event_type joins repeat a venue once for each
        // matching row.
        sqlQuery.sqlAppend("SELECT DISTINCT(v.serial) AS venue FROM venue v");
        if (whatsOnDate != null) {
            sqlQuery.sqlAppend(" LEFT JOIN event e ON e.venue=v.serial");
        }
        if (mapRegion != -1) {
            sqlQuery.sqlAppend(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
        }
        boolean showFavourites = VenueFilter_F.isFavouritesFilterOn();
        if (showFavourites) {
            // The event join is added here only when the date branch has not already added it, so
            // the alias e is declared once.
            if (whatsOnDate == null) {
                sqlQuery.sqlAppend(" LEFT JOIN event e ON e.venue=v.serial");
            }
            sqlQuery.sqlAppend(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
        }
        // WHERE 1 lets every later condition begin with AND, whichever of them are present.
        sqlQuery.sqlAppend(" WHERE 1");
        if (mapRegion != -1) {
            sqlQuery.sqlAppend(" AND vmrl.map_region=" + mapRegion);
        }
        // Unless MapRegion.isMapRegionInOcean returns true for the region, only venues whose
        // parent_ref is NULL, 0 or empty text are shown.
        if (!MapRegion.isMapRegionInOcean(mapRegion)) {
            sqlQuery.sqlAppend(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
        }
        sqlQuery.sqlAppend(venueCategoryFilters(context));
        if (showFavourites) {
            // A venue passes if it is a favourite itself, hosts a favourite event, or is linked to
            // a favourite event_type. The CSV strings from the favourites stores fill the IN
            // lists.
            sqlQuery.sqlAppend(" AND ( " +
                    "v.serial IN (" + VenueFavorites.getActiveVenuesSerialCSV() + ")  OR " +
                    "e.serial IN (" + EventFavorites.getActiveEventsSerialCSV() + ")  OR " +
                    "et.serial IN (" + IndexFavorites.getActiveIndexesSerialCSV() + ") )");
        }
        if (whatsOnDate != null) {
            // The window runs one day from whatsOnDate and excludes its end, for example from one
            // midnight up to but not including the next. Because this condition is in WHERE,
            // venues whose LEFT JOIN row has a NULL e.time_start drop out.
            sqlQuery.sqlAppend(" AND e.time_start >= ?1 AND e.time_start < ?2");
            sqlQuery.sqlArgsAppend(SqliteDB.datetime(whatsOnDate));
            sqlQuery.sqlArgsAppend(SqliteDB.datetime(new Date(whatsOnDate.getTime() + DateUtils.DAY_IN_MILLIS)));
        }
        if (zoom != null) {
            // Empty min_zoom and max_zoom strings become NULL and then default to 0 and 23.
            // Example: min_zoom '' and max_zoom 15 at zoom 16 gives 0 <= 16, but 15 >= 16 fails,
            // so the venue is hidden.
            sqlQuery.sqlAppend(" AND IFNULL(CASE v.min_zoom WHEN \'\' THEN null ELSE v.min_zoom END, 0) <=" + zoom + " AND IFNULL(CASE v.max_zoom WHEN \'\' THEN null ELSE v.max_zoom END, 23) >=" + zoom);
        }
        if (bounds != null) {
            // Keeps venues inside the rectangle from the southwest corner to the northeast corner,
            // inclusive on all four edges.
            sqlQuery.sqlAppend(" AND v.gps_long >= " + bounds.southwest.longitude + " AND v.gps_long <= " + bounds.northeast.longitude
                    + " AND v.gps_lat >= " + bounds.southwest.latitude + " AND v.gps_lat <= " + bounds.northeast.latitude);
        }
        // The show_whatson filter is applied only when the column exists in this database.
        if (SqliteDB.fieldExists(TABLE_NAME, "show_whatson")) {
            sqlQuery.sqlAppend(" AND v.show_whatson = 1");
        }
        return sqlQuery;
    }

    public static String venueCategoryFilters(Context context) {
        String filters = "";
        // Builds an OR chain over the selected category serials. Example: selected categories 3
        // and 7 give " AND (  v.venue_category_ref=3  OR  v.venue_category_ref=7  ) ". With
        // nothing selected the result is empty and no category filter applies.
        for (Long category_serial : VenueCategory.getSelected(context)) {
            if (!filters.equals("")) {
                filters += " OR ";
            }
            filters += " v.venue_category_ref=" + category_serial + " ";

        }
        if (!filters.equals("")) {
            filters = " AND ( " + filters + " ) ";
        }
        Log.i(TAG, "Filters=" + filters);
        return filters;
    }

    public static SqlCursorLoader getTopLevelVenuesCursorLoader(Context context, long venueCategory) {
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.sqlAppend("SELECT serial as _id FROM " + Venue.TABLE_NAME);
        // With a category, the many-to-many link table is used when it exists and has rows;
        // otherwise the single venue_category_ref column is matched. Both paths bind the category
        // as the only argument and do not limit the list to top-level venues.
        if (venueCategory != NO_VENUE_CATEGORY) {
            SqliteDB db = Database.getDB();
            if (SqliteDB.tableExists(db, "venue_venue_category_links") &&
                    db.count("venue_venue_category_links") > 0){
                sqlQuery.sqlAppend(" JOIN venue_venue_category_links ON venue_venue_category_links.venue=" + Venue.TABLE_NAME
                        + ".serial");
                sqlQuery.sqlAppend(" WHERE venue_venue_category_links.venue_category=?");
                sqlQuery.sqlArgsAppend(String.valueOf(venueCategory));
            }
            else {
                sqlQuery.sqlAppend(" WHERE venue_category_ref=?");
                sqlQuery.sqlArgsAppend(String.valueOf(venueCategory));
            }
        } else {
            // Without a category only top-level venues are listed; the parentheses make the
            // show_whatson AND that follows apply to both sides of this OR.
            sqlQuery.sqlAppend(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
        }
        if (SqliteDB.fieldExists(TABLE_NAME, "show_whatson")) {
            sqlQuery.sqlAppend(" AND show_whatson = 1");
        }
        sqlQuery.sqlAppend(" ORDER BY name");
        return new SqlCursorLoader(context, sqlQuery);
    }

    public static SqlCursorLoader getVenuesBySerials(Context context, Set<Long> serials) {
        SqlQuery sqlQuery = new SqlQuery();
        // A null or empty set produces "IN ()", which SQLite accepts and which matches no row.
        sqlQuery.sqlAppend("SELECT serial as _id FROM " + Venue.TABLE_NAME+" WHERE serial IN (" + (serials == null ? "" : TextUtils.join(",", serials))+")");
        sqlQuery.sqlAppend(" ORDER BY name");
        return new SqlCursorLoader(context, sqlQuery);
    }

    public final Cursor subVenues() {
        SqliteDB db = getDB();
        if (db != null) {
            try {
                // The returned cursor belongs to the caller, who must close it. null comes back
                // when there is no database or the query fails.
                return db.query(getSubvenuesSqlQuery(), new String[]{String.valueOf(serial())});
            } catch (SQLException e) {
                Log.d(TAG, "subVenues: " + e.getMessage());
            }
        }
        return null;
    }

    private String getSubvenuesSqlQuery() {
        // Sub-venues are the rows whose parent_ref equals this serial, sorted by name without
        // regard to case.
        return "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
    }

    public final SqlCursorLoader subvenuesCursorLoader(Context context) {
        try {
            // Any failure while building the loader yields an empty loader rather than null.
            return new SqlCursorLoader(context, getDB().getSQLiteDatabase(), getSubvenuesSqlQuery(), new String[]{String.valueOf(serial())});
        } catch (Throwable t) {
            Log.e("Venue.subvenuesCursorLoader()", t.toString());
            return SqlCursorLoader.emptyLoader(context);
        }
    }

    public int venueCategoryRef() {
        // A missing row or value falls back to NO_VENUE_CATEGORY, which the cast turns into -1.
        String query = "SELECT venue_category_ref FROM venue WHERE serial = " + serial();
        double category = db_double(query, NO_VENUE_CATEGORY);
        return (int) category;
    }

    public Cursor subVenuesSortOrder() {
        SqliteDB db = getDB();
        if (db != null) {
            try {
                return db.query(getSubvenuesSortOrderSqlQuery(), new String[]{String.valueOf(serial())});
            } catch (SQLException e) {
                Log.d(TAG, "subVenuesSortOrder: " + e.getMessage());
            }
        }
        return null;
    }

    private String getSubvenuesSortOrderSqlQuery() {
        // Selects the same children as getSubvenuesSqlQuery, but in the stored sort_order.
        return "SELECT serial AS _id FROM " + Venue.TABLE_NAME + " WHERE parent_ref = ?" + " ORDER BY sort_order";
    }

    public final SqlCursorLoader subvenuesSortOrderCursorLoader(Context context) {
        try {
            return new SqlCursorLoader(context, getDB().getSQLiteDatabase(), getSubvenuesSortOrderSqlQuery(),
                    new String[]{String.valueOf(serial())});
        } catch (Throwable t) {
            // Unlike subvenuesCursorLoader, a failure here returns null, so callers must handle a
            // null loader.
            Log.w(TAG, "subvenuesSortOrderCursorLoader()", t);
        }
        return null;
    }

    public final Cursor relatedVenues(Context context) {
        try {
            SqliteDB db = getDB();
            // Returns null when the link table is absent or on any error. Otherwise the caller
            // owns the cursor of related_venue serials.
            if (SqliteDB.tableExists(db, "venue_related_venue_links")) {
                return db.query("select related_venue from venue_related_venue_links where venue = ?1",
                        new String[]{String.valueOf(serial())});
            }
        } catch (Throwable t) {
            Log.e("Venue.relatedVenues()", t.toString());
        }
        return null;
    }

    @Override
    public boolean hasDetailDisplayTypeCol() {
        return true;
    }

    public boolean isRegionInDeepMap() {
        Cursor cursor = null;
        try {
            cursor = getDB().query(
                    "SELECT map_region.is_deep_map FROM map_region JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue WHERE venue.serial = ?",
                    new String[]{"" + serial()}
            );
            // Only the first region row matters: a venue linked to several regions reports that
            // row's is_deep_map, and a venue with no linked region gives false.
            while (cursor.moveToNext()) {
                return cursor.getInt(0) == 1;
            }
        } catch (SQLException sqle) {
            Log.w(TAG, "isRegionInDeepMap", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * @return A loader for the events in this floor or subvenue.
     */
    public final SqlCursorLoader eventsCursorLoader(Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        SqliteDB db = Database.getDB();
        // The Allowed table is optional. When it is present, its allowed column joins the
        // projection and events marked invisible are hidden.
        boolean hasAllowedHandling = SqliteDB.tableExists(db, "Allowed");
        String hasAllowed = (hasAllowedHandling ? ", allowed" : "");
        sqlQuery.sqlAppend("SELECT DISTINCT " + Event.getProjectionEvents().columnsSql() + hasAllowed + " FROM event");
        sqlQuery.sqlAppend(" LEFT JOIN venue ON event.venue = venue.serial");
        sqlQuery.sqlAppend(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // With category colours enabled, each event is joined to categories that have a background
        // colour. Without the LEFT variant, events lacking such a category are dropped.
        if (CONFIG.enableCategoryColorInSchedule()) {
            if(CONFIG.categoryColorInScheduleAllowLeftJoin()){
                sqlQuery.sqlAppend(" LEFT");
            }
            sqlQuery.sqlAppend(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if(CONFIG.categoryColorInScheduleAllowLeftJoin()){
                sqlQuery.sqlAppend(" LEFT");
            }
            sqlQuery.sqlAppend(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>\'\'");
        }

        if (hasAllowedHandling) {
            sqlQuery.sqlAppend(" LEFT JOIN Allowed AS allowed  ON allowed.id = event.serial AND allowed.type = \'event\'");
        }

        sqlQuery.sqlAppend(" LEFT JOIN type_event_links AS typeEventLinks ON typeEventLinks.event_id = event.serial");
        sqlQuery.sqlAppend(" LEFT JOIN type AS typeTable ON typeTable.id = typeEventLinks.type_id");
        // For a floor the events come from its child venues, otherwise from this venue itself. In
        // both cases the single placeholder is bound to this serial.
        if (this.isFloor(context)) {
            sqlQuery.sqlAppend(" WHERE venue.parent_ref = ?");
        } else {
            sqlQuery.sqlAppend(" WHERE venue.serial = ?");
        }
        // IS NOT keeps events with no linked type, whose typeTable.name is NULL after the LEFT
        // JOIN, while it still excludes the named type.
        sqlQuery.sqlAppend(" AND typeTable.name IS NOT \'Private Session\'");

        if (CONFIG.venueFilterShowWhatson()) {
            sqlQuery.sqlAppend(" AND event.show_whatson = 1 ");
        }
        if (hasAllowedHandling) {
            // Rows with no Allowed entry have allowed NULL and are kept.
            sqlQuery.sqlAppend(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }
        // GROUP BY collapses the duplicate rows that the category and type joins create for a
        // single event.
        sqlQuery.sqlAppend(" GROUP BY event.serial");
        sqlQuery.sqlAppend(" ORDER BY event.time_start");
        sqlQuery.sqlArgsAppend(Long.toString(serial()));
        sqlQuery.sqlAppend(" LIMIT " + CONFIG.venueEventsQueryLimit());
        return new SqlCursorLoader(context, sqlQuery);
    }

    /**
     * @return The serial of the event_type linked to this venue when exactly one is linked,
     * otherwise 0.
     */
    public long relatedIndexSerial() {
        long indexSerial = 0;
        try {
            // Matches event_type rows whose venue_ref is this venue. Zero or several matches leave
            // 0, and any failure is logged and also gives 0.
            Cursor cursor = getDB().query("SELECT et.serial FROM event_type et JOIN venue v ON et.venue_ref=v.serial WHERE v.serial=" + serial());
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                indexSerial = cursor.getLong(0);
            }
            cursor.close();
        } catch (Throwable t) {
            Log.e("Venue.relatedIndexSerial()", t.toString());
        }
        return indexSerial;
    }

    /**
     * @return A loader for the event_type that match this venue
     */
    public SqlCursorLoader eventTypesCursorLoader(Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.sqlAppend("SELECT DISTINCT " + Index.getProjectionIndex().columnsSql() + " FROM event_type");
        sqlQuery.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        sqlQuery.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        // Only event_types whose venue_ref is this venue are listed. The LEFT JOINs keep those
        // without a category, and GROUP BY keeps one row per event_type when it has several
        // category links.
        sqlQuery.sqlAppend(" WHERE event_type.venue_ref = ? ");
        sqlQuery.sqlAppend(" GROUP BY event_type.serial");
        sqlQuery.sqlAppend(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order NULLS LAST, event_type.name COLLATE NOCASE");
        sqlQuery.sqlArgsAppend(Long.toString(serial()));
        return new SqlCursorLoader(context, sqlQuery);
    }

    public long getCurrentEventSerial() {
        long serial = -1L;

        try {
            // The time condition sits in the join, so only an event running now matches, with
            // start <= now <= stop inclusive. datetime('now') is SQLite's current UTC time as text
            // and is compared as text. With no such event, or on error, -1 is returned.
            Cursor cursor = getDB().query(
                    "SELECT e.serial FROM event e JOIN venue v ON e.venue = v.serial "
                            + "AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop "
                            + "WHERE v.serial = " + serial() + " LIMIT 1");
            if (cursor.moveToFirst()) {
                serial = cursor.getLong(0);
            }

            cursor.close();
        } catch (Exception e) {
            Log.w(TAG, "getCurrentEventSerial()", e);
        }

        return serial;
    }

    public static String getTBAText() {
        return SEMANTICS.venueNameFallback();
    }

    private SqliteDB getDB() {
        return Database.getDB();
    }

    public int getGeoId() {
        hydrate();
        return geoId;
    }

    /**
     * @return True if this venue is a floor.
     */
    public boolean isFloor(Context context) {
        // The column check comes first so that getInt is never asked for a column this database
        // lacks. A missing column or a value of 0 means the venue is not a floor.
        return SqliteDB.fieldExists(Database.getDB(), Venue.TABLE_NAME, "is_floorplan")
                && getInt("is_floorplan", 0).intValue() > 0;
    }

    /**
     * @return The parent ref when this venue
     * has a parent, otherwise -1.
     */
    public long parent_ref() {
        // Example: a stored parent_ref of 42 gives 42, while 0, the -1 default, or a database
        // without the column all give -1.
        if (SqliteDB.fieldExists(Database.getDB(), Venue.TABLE_NAME, "parent_ref")) {
            long parentRef = getInt("parent_ref", -1);
            return parentRef == 0 ? -1 : parentRef;
        }
        return -1;
    }

    public Double gpsLat() {
        hydrate();
        return gps_lat_;
    }

    public Double gpsLong() {
        hydrate();
        return gps_long_;
    }

    public String address_street() {
        hydrate();
        if (address_street_ == null) {
            return "";
        }
        return address_street_;
    }

    public String distance(Context ctx) {
        return "";
    }

    public Location location() {
        hydrate();
        return LocationUtil.createLocation(gps_lat_, gps_long_);
    }

    public LatLng latLng() {
        hydrate();
        return latLng(gps_lat_, gps_long_);
    }

    public static LatLng latLng(Double latitude, Double longitude) {
        // Either coordinate being exactly 0 counts as unset. Example: (0.0, 10.5) yields null,
        // while (45.7, 4.8) yields a LatLng.
        if (latitude != null && longitude != null
                && latitude != 0 && longitude != 0) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

    public boolean isDirectionsAvailable() {
        // The coordinate getters hydrate this venue before the fields are read.
        return isDirectionsAvailable(gpsLat(), gpsLong(), address());
    }

    public static boolean isDirectionsAvailable(Double latitude, Double longitude, String address) {
        // Directions need a usable coordinate pair and a non-empty formatted address from
        // address().
        return (latLng(latitude, longitude) != null && !TextUtils.isEmpty(address));
    }

    public Float maxZoom() {
        String zoom = getString("max_zoom");
        // An empty, missing or non-numeric max_zoom yields null, while "15" yields 15.0f.
        if (!TextUtils.isEmpty(zoom)) {
            try {
                return Float.parseFloat(zoom);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return null;
    }

    public String addressCity() {
        return getString("address_city", "");
    }

    public String addressProvince() {
        return getString("address_province", "");
    }

    public String addressCountry() {
        return getString("address_country", "");
    }

    public String addressZip() {
        return getString("address_zip", "");
    }

    /**
     * Builds up to three lines: street, then city and province, then country and zip, with each
     * pair joined by ", " only when both parts are present. Example: "1 Main St", "Lyon", "",
     * "France", "69001" gives "1 Main St\nLyon\nFrance, 69001". All parts empty give "".
     */
    public final String address() {
        String address_street = address_street();
        String address_city = addressCity();
        String address_province = addressProvince();
        String address_country = addressCountry();
        String address_zip = addressZip();

        StringBuilder addr = new StringBuilder(address_street);

        if (!address_city.equals("") || !address_province.equals("")) {
            if (!address_street.equals("")) {
                addr.append("\n");
            }
            if (!address_city.equals("") && !address_province.equals("")) {
                addr.append(address_city).append(", ").append(address_province);
            } else {
                addr.append(address_city).append(address_province);
            }
        }
        if (!address_country.equals("") || !address_zip.equals("")) {
            if (!addr.toString().equals("")) {
                addr.append("\n");
            }
            if (!address_country.equals("") && !address_zip.equals("")) {
                addr.append(address_country).append(", ").append(address_zip);
            } else {
                addr.append(address_country).append(address_zip);
            }
        }

        return addr.toString();
    }

    /**
     * Appends addition after a ", " only when cond holds and addition is not empty; e.g. ("a", true, "b")
     * gives "a, b" and ("", true, "b") gives "b".
     */
    public static String append_String(String text, boolean cond, String addition) {
        if (cond && !addition.equals("")) {
            if (!text.equals("")) {
                text += ", ";
            }
            text += addition;
        }
        return text;
    }

    public String description() {
        return this.getString("description", "");
    }

    public String phone() {
        return this.getString("phone", "");
    }

    public String pinPictureUrl() {
        return this.getString("pin_picture_url");
    }

    public String title() {
        return this.getString("title", "");
    }

    @Override
    public String subtitle() {
        return this.getString("subtitle", "");
    }

    @Override
    public boolean isFavorite() {
        // Favourite state lives in VenueFavorites, keyed by this serial, not in the venue table.
        return VenueFavorites.isFavorite(Controller.getContext(), mSerial);
    }

    @Override
    public void setFavorite(Context ctx) {
        VenueFavorites.addVenue(this);
    }

    @Override
    public void removeFavorite(Context ctx) {
        VenueFavorites.deactivateVenue(mSerial);
    }

    @Override
    public int moveToNextStatus(Context ctx, int oldStatus) {
        return VenueFavorites.moveToNextStatus(ctx, this, oldStatus);
    }

    private static class HydrationQuery extends DataObject.RowQuery {
        protected HydrationQuery(String query) {
            super(query);
        }

        @Override
        protected void onRow(DataObject object, android.database.Cursor cursor)
                throws SQLException {

            // Column indexes follow the SELECT in HYDRATION_QUERY_STRING: 0 is name, 1 is
            // address_street, 2 and 3 are the coordinates, and 4 and 5 are the picture URLs. Text
            // columns default to null.
            Venue venue = (Venue) object;
            venue.mName = SqliteDB.string(cursor, 0, null);
            venue.address_street_ = SqliteDB.string(cursor, 1, null);
            venue.gps_lat_ = SqliteDB.doubleObj(cursor, 2);
            venue.gps_long_ = SqliteDB.doubleObj(cursor, 3);
            venue.mPicture_url = SqliteDB.string(cursor, 4, null);
            venue.mPictureBigUrl = SqliteDB.string(cursor, 5, null);
        }
    }

}
