/*
 * Maps one row of the event_type table to an object built on EventObj, and adds many static and
 * instance queries around that row. Hydration loads the name, picture URL, top filter ref and
 * favoritable flag through one RowQuery that every instance shares; other getters read single
 * columns through inherited helpers. Several event lookups first try the event.event_type column
 * and fall back to the event_event_type_links table when it yields nothing. Favorites go to
 * IndexFavorites. The list loaders share one static Projection, which getProjectionIndex builds on
 * first use.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

public class Index extends EventObj {

    private static final String TAG = "Index";

    public static final String TYPE = "index";
    public static final String TYPE_SHORT = "et";
    public static final String TABLE_NAME = "event_type";
    public static final String LEGACY_TYPE = TABLE_NAME;
    /**
     * Bundle key under which getIndexDetailBundle stores the index serial.
     */
    public static final String KEY_SERIAL = "com.selbero.azimov.model.Index.KEY_SERIAL";
    public static final String FIELD_ORDER = "sort_order";
    /**
     * Bundle key for the event serial when a detail bundle is built from an event and the event's
     * own details are not launched.
     */
    public final static String KEY_EVENT_SERIAL_COME_FROM = "com.selbero.azimov.model.Index.KEY_EVENT_SERIAL_COME_FROM";
    public static final String FIELD_FIRSTNAME = "name_first";
    public static final String FIELD_LASTNAME = "name_last";
    public static final String FIELD_NAME = "name";
    /**
     * Correlated subquery that joins the names of all categories linked to the outer event_type
     * row with ", ". The inner alias et keeps it apart from the outer event_type, so et.serial =
     * event_type.serial ties it to the current row. It is added to the projection only when
     * subcategory list headers are enabled.
     */
    private static final String CATEGORIES_SQL = "(SELECT GROUP_CONCAT(event_type_category.name, ', ')"
            + " FROM event_type et LEFT JOIN event_type_category"
            + " ON event_type_category.serial = event_type_event_type_category_links.event_type_category"
            + " JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type"
            + " WHERE et.serial = event_type.serial) event_type_category__name";
    /**
     * Filled only by the hydrate query; top_filter_ref() calls hydrate() before reading it.
     */
    private int mTopFilterRef;
    /**
     * Static, so one query object is shared by every Index; initHydrateQuery creates it on the
     * first do_hydrate.
     */
    private static DataObject.RowQuery HYDRATE_QUERY;

    public Index(long serial) {
        super(serial, TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCategoryTableName() {
        return "event_type_category";
    }

    @Override
    public String getType() {
        return TABLE_NAME;
    }

    @Override
    public String getTypeShort() {
        return TYPE_SHORT;
    }

    /**
     * Builds the shared query once and returns at once on later calls. The fourth column comes
     * from SqliteDB.fieldExistsOrDefaultSql with "1" as its default, so the SELECT still has four
     * columns whichever expression is chosen.
     */
    private void initHydrateQuery() {
        if (HYDRATE_QUERY != null) {
            return;
        }
        String favoriteField = SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "favoritable", "1", "et.favoritable");

        // onRow reads columns by position 0 to 3, so the SELECT order must match those indexes.
        HYDRATE_QUERY = new RowQuery("SELECT et.name, et.picture_url, et.top_filter_ref, " + favoriteField
                + " FROM " + TABLE_NAME + " AS et WHERE et.serial = ?1") {
            @Override
            protected void onRow(DataObject dataObj, Cursor cur) throws SQLException {
                Index obj = (Index) dataObj;
                obj.mName = cur.getString(0);
                // Read through SqliteDB.string with a null default, while the name at index 0 uses
                // the plain cursor getter.
                obj.mPicture_url = SqliteDB.string(cur, 1, null);
                obj.mTopFilterRef = cur.getInt(2);
                // Only an exact 1 counts as favoritable; 0, 2 or any other value gives false.
                obj.mFavoritable = cur.getInt(3) == 1 ? true : false;
            }
        };
    }

    public String getAddress() {
        return getString("address");
    }

    /**
     * Builds a fresh Index for the serial and opens its details without first checking that the
     * row exists.
     */
    public static void launchIndexDetailsDialogFragment(long serial) {
        Index index = new Index(serial);
        index.openDetails();
    }

    /**
     * Builds an Event for the given serial and hands it to ReplaceInfoUtil.post; no Index object
     * is involved.
     */
    public static void launchDetailsDialogFragmentFromEventSerial(long event_serial) {
        Event event = new Event(event_serial);
        ReplaceInfoUtil.post(event);
    }

    /*
    if bubbling up from an event, passing event_serial as param to EventActivity
     */
    public static Bundle getIndexDetailBundleFromEventSerial(long event_serial) {
        // Resolves the index that owns the event before deciding which screen the bundle targets.
        long index_serial = Event.getIndexSerial(event_serial);
        Bundle result = null;

        // When isLaunchingEventDetails holds, the bundle carries only the event serial under the
        // Event key string. Otherwise it is the normal index bundle plus the originating event
        // serial, so the index screen can tell which event it came from.
        if (isLaunchingEventDetails(event_serial, index_serial)) {
            result = new Bundle();
            result.putLong("com.selbero.azimov.model.Event.KEY_SERIAL", event_serial);
        } else {
            result = getIndexDetailBundle(index_serial);
            result.putLong(KEY_EVENT_SERIAL_COME_FROM, event_serial);
        }
        return result;
    }

    /**
     * Returns a new single-entry Bundle holding the serial under KEY_SERIAL.
     */
    public static Bundle getIndexDetailBundle(long serial) {
        Bundle result = null;
        result = new Bundle();
        result.putLong(KEY_SERIAL, serial);
        return result;
    }

    /**
     * Returns the original_serial column for the row, with null as the default when nothing is
     * found; getOriginalSerialFromSerial runs the same query.
     */
    public static String getOriginalSerial_from_serial(long serial) {
        return Index.db_ascii("SELECT original_serial FROM "
                + Index.TABLE_NAME + " WHERE serial = '" + serial + "'", null);
    }

    @Override
    public String getNavPath() {
        return "/index";
    }

    /**
     * The parameter is passed on unchanged as an index serial to launchIndexDetailsDialogFragment.
     */
    public static void launchDetailsPageFromIndexSerial(long session_serial) {
        launchIndexDetailsDialogFragment(session_serial);
    }

    /**
     * Handles placeholders of type "event" by reading the field from the first event of this
     * index. If mapKeys holds a non-empty value for the key, that value is used as a regular
     * expression and every match is removed. The text is URL-encoded when asked, and the match in
     * input is then replaced; for example the value "A & B" encoded becomes "A+%26+B". Any other
     * type, or an index with no event (serial 0 or below), goes to the superclass.
     */
    @Override
    protected String parseSplitMatch(String input, Map<String, String> mapKeys, String match, String key, String type, String field, boolean urlencode) {
        if (type.equals("event")) {
            long event_serial = firstEventSerial();
            if (event_serial > 0) {
                Event event = new Event(event_serial);
                String result = event.getString(field);
                if (mapKeys != null) {
                    String replace = mapKeys.get(key);
                    if (!TextUtils.isEmpty(replace)) {
                        result = result.replaceAll(replace, "");
                    }
                }
                // If UTF-8 encoding throws, the error is logged and the unencoded text is used for
                // the replacement.
                if (urlencode)
                    try {
                        result = URLEncoder.encode(result, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "parseMatch", e);
                    }
                return input.replace(match, result);
            }
        }
        return super.parseSplitMatch(input, mapKeys, match, key, type, field, urlencode);
    }

    /**
     * initHydrateQuery must run first because HYDRATE_QUERY is null until the first hydration of
     * any Index.
     */
    @Override
    protected void do_hydrate() {
        initHydrateQuery();
        HYDRATE_QUERY.run(this);
    }

    /**
     * A null serial gives false at once; otherwise the answer comes from exist() on a temporary
     * Index.
     */
    public static boolean exists(Long serial) {
        if (serial != null && serial != null) {
            Index event = new Index(serial);
            return event.exist();
        } else {
            return false;
        }
    }

    /**
     * Counts only rows of the link table and ignores the event.event_type column; db_double's
     * default of 0 covers an empty result.
     */
    public int eventCount() {
        return db_double("SELECT COUNT(*) FROM event_event_type_links WHERE event_type=" + serial(), 0d).intValue();
    }

    /**
     * Returns the serial of next event for this index if there is one, the first event
     * if there is none still occurring.
     */
    public int nextOrFirstEvent() {
        // Stays -1 when no linked event is found or the query throws.
        int nextOrFirstEventSerial = -1;
        try {
            // time_diff is now minus the start in seconds, and future is 1 when the start lies
            // ahead. Sorting future DESC, then time_diff DESC, picks the least negative future
            // diff, which is the soonest upcoming event. With starts 2h and 5h ahead (-7200,
            // -18000) it picks -7200. With only past events at 1h and 3h ago (3600, 10800) it
            // picks 10800, the earliest one.
            Cursor c = Database.getDB()
                    .query(
                            "SELECT DISTINCT link.event AS _id, ("
                                    + "STRFTIME('%s','now') - STRFTIME('%s', event.time_start))"
                                    + " AS time_diff,  ("
                                    + "(STRFTIME('%s','now') - STRFTIME('%s', event.time_start)) < 0) AS future "
                                    + " FROM event_event_type_links AS link "
                                    + " JOIN event ON link.event = event.serial"
                                    + " WHERE link.event_type = ?1 "
                                    + " ORDER BY future DESC, time_diff DESC LIMIT 1",
                            new String[]{String.valueOf(serial())}
                    );
            // LIMIT 1 means a result has exactly one row; the serial is read as an int.
            if (c != null) {
                if (c.getCount() == 1 && c.moveToFirst()) {
                    nextOrFirstEventSerial = c.getInt(0);
                }
                c.close();
            }
            return nextOrFirstEventSerial;
        } catch (Throwable e) {
            Log.e("Index.nextOrFirstEvent()", e.toString());
            return nextOrFirstEventSerial;
        }
    }

    /**
     * The first query reads event.event_type directly; a result of 0 or the -1 default means no
     * direct match. The fallback uses the link table and takes the event with the earliest
     * time_start, so it returns -1 only when both lookups find nothing.
     */
    public long firstEventSerial() {
        String sql = "SELECT serial FROM event WHERE event_type=" + serial();
        // db_double's result is narrowed to int and then widened back to long.
        long serial = db_double(sql, -1d).intValue();
        if (serial == 0 || serial == -1) {
            sql = "SELECT DISTINCT event.serial" +
                    " FROM event" +
                    " JOIN event_event_type_links AS link ON link.event = event.serial" +
                    " WHERE link.event_type = " + serial() +
                    " ORDER BY event.time_start ASC LIMIT 1";
            serial = db_double(sql, -1d).intValue();
        }
        return serial;
    }

    public String eventTimeStartFirst() {
        // ORDER BY 1 sorts by the first selected column, so the ascending order puts the earliest
        // time_start string first.
        String sql = "SELECT time_start FROM event WHERE event_type=" + serial() + " ORDER BY 1 ASC";
        String time = dbString(sql, null);
        // A null or empty result from the direct column triggers the link-table query.
        if(TextUtils.isEmpty(time)){
            sql = "SELECT DISTINCT event.time_start" +
                    " FROM event" +
                    " JOIN event_event_type_links AS link ON link.event = event.serial" +
                    " WHERE link.event_type = " + serial() +
                    " ORDER BY 1 ASC LIMIT 1";
            time = dbString(sql, null);
        }
        return time;
    }

    /**
     * Same two-step lookup as eventTimeStartFirst, but sorted by time_stop itself, so the earliest
     * stop may belong to a different event than the earliest start.
     */
    public String eventTimeStopFirst() {
        String sql = "SELECT time_stop FROM event WHERE event_type=" + serial() + " ORDER BY 1 ASC";
        String time = dbString(sql, null);
        if(TextUtils.isEmpty(time)){
            sql = "SELECT DISTINCT event.time_stop" +
                    " FROM event" +
                    " JOIN event_event_type_links AS link ON link.event = event.serial" +
                    " WHERE link.event_type = " + serial() +
                    " ORDER BY 1 ASC LIMIT 1";
            time = dbString(sql, null);
        }
        return time;
    }

    public String event_timedisplay() {
        // Reads time_display only through the direct event_type column, sorted by start time, with
        // no link-table fallback and a null default.
        String sql = "SELECT time_display FROM event WHERE event_type=" + serial() + " ORDER BY time_start ASC";
        return dbString(sql, null);
    }

    /**
     * Returns 0 when the column has no value.
     */
    public int event_type_category_ref() {
        return getInt("event_type_category_ref", 0);
    }

    @Override
    @Deprecated
    public Cursor categories() {
        try {
            // Returns distinct category serials aliased _id for this index, or null after logging
            // if the query throws.
            return Database.getDB().query(
                            "SELECT DISTINCT event_type_category"
                                    + " as _id"
                                    + " FROM event_type_event_type_category_links"
                                    + " where event_type = ?1",
                            new String[]{String.valueOf(serial())}
                    );
        } catch (Throwable e) {
            Log.e("Index.categories()", e.toString());
            return null;
        }
    }

    /**
     * Picks up to three random other event types that share at least one category with this one.
     * ?1 is used twice but bound once, both to this serial, so the first use excludes self and the
     * second feeds the subquery.
     */
    public Cursor similar() {
        try {

            return Database.getDB().query(
                    "SELECT links.event_type"
                            + " FROM event_type_event_type_category_links AS links"
                            + " JOIN event_type AS evtp"
                            + " WHERE links.event_type = evtp.serial"
                            + " AND links.event_type != ?1"
                            + " AND links.event_type_category"
                            + " IN (SELECT DISTINCT event_type_category"
                            + " FROM event_type_event_type_category_links WHERE"
                            + " event_type = ?1)"
                            + " ORDER BY random() LIMIT 3",
                    new String[]{String.valueOf(serial())});

        } catch (Throwable e) {
            Log.e("Index.similar()", e.toString());
            return null;
        }
    }

    /**
     * Calls hydrate() first because mTopFilterRef is set only by the hydrate query.
     */
    public int top_filter_ref() {
        hydrate();
        return mTopFilterRef;
    }

    public String hashtag() {
        return getString("hashtag", "");
    }

    /**
     * Returns the raw venue_ref column with -1 when unset, without venue()'s fallback.
     */
    public int venueRef() {
        return getInt("venue_ref", -1);
    }

    public int venue() {
        int venue = getInt("venue_ref", -1);
        if (venue == -1) {

            // use the venue when all events of this index share a single one
            int count = Database.getDB().getInt("event", "count(distinct venue)", "event_type= ?1", new String[]{String.valueOf(mSerial)}, "event_type", null, null, 0);
            // Zero events or events at two or more venues leave -1. count(distinct venue) skips
            // NULL venues, so three events at venue 12 plus one with no venue still count as 1 and
            // return 12. Both queries use the event.event_type column, not the link table.
            if (count == 1) {
                return Database.getDB().getInt("event", "venue", "event_type = ?", new String[]{String.valueOf(mSerial)}, null, null, null, -1);
            }
        }
        return venue;
    }


    @Override
    public boolean isFavorite() {
        // Checks by mSerial through the application context from Controller.
        return IndexFavorites.isFavorite(Controller.getContext(), mSerial);
    }

    @Override
    public void setFavorite(Context context) {
        // Adds this index through IndexFavorites.addIndex.
        IndexFavorites.addIndex(this);
    }

    @Override
    public void removeFavorite(Context context) {
        // Calls IndexFavorites.deactivateIndex for this index.
        IndexFavorites.deactivateIndex(this);
    }

    @Override
    public int moveToNextStatus(Context context, int status) {
        // Passes the status change to IndexFavorites and returns whatever status it gives back.
        return IndexFavorites.moveToNextStatus(context, this, status);
    }

    public static SqlCursorLoader favorites(Context context) {
        // Loader over favorite indexes as built by IndexFavorites.
        return IndexFavorites.getIndexesCursorLoader(context);
    }

    @Override
    public String picture_big_url() {
        return getString("picture_big_url");
    }

    public String email_link() {
        // The email column may be missing from the schema; in that case null is returned without
        // asking getString for it.
        if (!SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "email")) {
            return null;
        }
        return getString("email");
    }

    public String contact_email_link() {
        // Same column guard as email_link, for contact_email.
        if (!SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "contact_email")) {
            return null;
        }
        return getString("contact_email");
    }

    public String phone() {
        // Falls back to an empty string rather than null.
        return getString("phone", "");
    }

    @Override
    public int parentRef() {
        // Reads the parent from the nesting table where this index is the child; db_int's -1
        // default means no parent.
        String sql = "SELECT event_type_parent"
                + " from event_type_event_type_links"
                + " WHERE event_type_child = " + serial();
        return db_int(sql, -1);
    }

    public static Cursor event_types(String event_category_serials, int limit) {
        try {
            // event_category_serials is placed as raw text inside IN ( ), so it must be a
            // comma-separated list such as "3,7". A limit of 0 or less adds no LIMIT; "3,7" with
            // limit 5 ends in "in ( 3,7 ) ... LIMIT 5".
            return Database.getDB().query(
                    "SELECT ec.event_type AS _id"
                            + ", ec.event_category"
                            + " FROM event_categories_types_link ec"
                            + " JOIN event_type e"
                            + " ON e.serial=ec.event_type"
                            + " WHERE ec.event_category in ( " + event_category_serials + " ) "
                            + " ORDER BY e.name_index, e.name COLLATE NOCASE"
                            + (limit > 0 ? " LIMIT " + limit : ""));
        } catch (Throwable e) {
            Log.e("Index.eventTypes(event_category_serials)", e.toString());
            return null;
        }
    }

    public static Cursor event_types(String event_category_serials) {
        // A limit of 0 means no LIMIT clause.
        return event_types(event_category_serials, 0);
    }

    public static Cursor event_types(int event_category_serial, int topfilter_object_ref) {
        try {
            // "1" is an always-true predicate, so the WHERE stays valid when no top filter is
            // given; -1 disables the filter. Category -1 lists all event types straight from
            // event_type. Any other category joins event_categories_types_link; category 4 with
            // top filter 2 gives WHERE ec.event_category = 4 AND top_filter_ref=2.
            String filter = "1";
            if (topfilter_object_ref != -1L) {
                filter = "top_filter_ref=" + topfilter_object_ref;
            }
            if (event_category_serial == -1)
                return Database.getDB().query(
                        "SELECT serial AS _id"
                                + " FROM event_type"
                                + " WHERE " + filter
                                + " ORDER BY name_index, name COLLATE NOCASE", null);
            else
                return Database.getDB().query(
                        "SELECT ec.event_type AS _id"
                                + ", ec.event_category"
                                + " FROM event_categories_types_link ec"
                                + " JOIN event_type e"
                                + " ON e.serial=ec.event_type"
                                + " WHERE ec.event_category = " + event_category_serial
                                + " AND " + filter
                                + " ORDER BY e.name_index, e.name COLLATE NOCASE");
        } catch (Throwable e) {
            Log.e("Index.eventTypes(event_Category_serial, topfilter_serial)", e.toString());
            return null;
        }
    }

    /**
     * This is a very similar method to {@link #events(Date, Date)}
     * where we need it for the dates to work. Returns the number
     * of events that this particular index has.
     */
    public final int numEvents(Date date_from, Date date_to) {
        // Date window rules: with both dates, an event counts when its start or its stop lies in
        // [from, to]. With only from, it counts when it starts after from or is running at from.
        // With from null there is no date filter and to is ignored. With 10:00 to 12:00, an event
        // from 09:00 to 10:30 counts through its stop time.
        int ret = 0;
        try {
            String where_to = "";
            if (date_from != null) {
                if (date_to != null) {
                    // Both the time_start and time_stop bounds are quoted date literals; numEvents
                    // and events share this form.
                    where_to = "(event.time_start between '" +
                            SqliteDB.datetime(date_from) + "' and '" + SqliteDB.datetime(date_to) +
                            "'" +
                            " or event.time_stop between '" + SqliteDB.datetime(date_from) +
                            "' and '" + SqliteDB.datetime(date_to) + "')";
                } else {
                    where_to = "(event.time_start > '" +
                            SqliteDB.datetime(date_from) +
                            "' or '" + SqliteDB.datetime(date_from) +
                            "' between event.time_start and event.time_stop)";
                }
            }

            String query_str = "SELECT COUNT(serial) "
                    + " FROM event "
                    + " WHERE event_type = ?1 "
                    + (where_to.length() > 0 ? " AND " : "")
                    + where_to
                    + " ORDER BY time_start";

            // First count uses the event.event_type column, bound through ?1 as the serial.
            Cursor c = Database.getDB().query(query_str, new String[]{Long.toString(serial())});
            if (c != null) {
                if (c.getCount() == 1 && c.moveToFirst()) {
                    ret = c.getInt(0);
                }
                c.close();
            }

            //fall back to the event_event_type_links table
            if (ret <= 0) {
                query_str = "SELECT COUNT(distinct links.event)"
                        + " FROM event_event_type_links as links"
                        + " JOIN event"
                        + " ON links.event = event.serial "
                        + " WHERE links.event_type = ?1"
                        + (where_to.length() > 0 ? " AND " : "")
                        + where_to
                        + " ORDER BY event.time_start";

                c = Database.getDB().query(query_str, new String[]{Long.toString(serial())});

                if (c != null) {
                    if (c.getCount() == 1 && c.moveToFirst()) {
                        ret = c.getInt(0);
                    }
                    c.close();
                }
            }

        } catch (Throwable e) {
            Log.e("Index.events()", e.toString());
        }
        return ret;
    }

    /**
     * Builds the query in fragments; the single ? in the WHERE is bound to this serial by the
     * final sqlArgsAppend.
     */
    public final SqlCursorLoader eventsCursorLoader(Context context) {

        SqlQuery query = new SqlQuery();
        // The allowed column and the Allowed join are added only when that table exists, so the
        // SELECT and the join stay in step.
        boolean allowed_cursor = SqliteDB.tableExists(Database.getDB(), "Allowed");
        String allowed_projection = "";
        if (allowed_cursor) {
            allowed_projection = ", allowed";
        }
        query.sqlAppend("SELECT DISTINCT " + Event.getProjectionEvents().columnsSql()
                + allowed_projection
                + " FROM event");

        query.sqlAppend(" JOIN event_event_type_links"
                + " ON event_event_type_links.event = event.serial");
        query.sqlAppend(" LEFT JOIN venue"
                + " ON event.venue = venue.serial");
        // A second join of venue, aliased main_parent, resolves the venue's main venue through
        // venue_main_ref.
        query.sqlAppend(" LEFT JOIN venue"
                + " AS main_parent ON venue.venue_main_ref"
                + " = main_parent.serial");

        //color in schedule
        if (CONFIG.enableCategoryColorInSchedule()
                && SqliteDB.fieldExists(Database.getDB(), "event_category", "background_color")) {
            if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                query.sqlAppend(" LEFT");
            }
            query.sqlAppend(" JOIN event_event_category_links AS main_event_event_category_links"
                    + " ON main_event_event_category_links.event"
                    + " = event.serial");
            if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                query.sqlAppend(" LEFT");
            }
            query.sqlAppend(" JOIN event_category AS main_event_category"
                    + " ON main_event_category.serial"
                    + " = main_event_event_category_links.event_category"
                    + " AND main_event_category.background_color<>''");
        }

        if (allowed_cursor) {
            query.sqlAppend(" LEFT JOIN Allowed AS allowed "
                    + " ON allowed.id = event.serial"
                    + " AND allowed.type = 'event'");
        }
        // Left joins keep events that have no type row at all.
        query.sqlAppend(" LEFT JOIN type_event_links AS typeEventLinks ON typeEventLinks.event_id = event.serial");
        query.sqlAppend(" LEFT JOIN type AS typeTable ON typeTable.id = typeEventLinks.type_id");

        query.sqlAppend(" WHERE event_event_type_links.event_type = ?");

        // In SQLite IS NOT is a NULL-aware comparison, so events whose type name is NULL,
        // including those with no type, pass; only rows named 'Private Session' are removed.
        query.sqlAppend(" AND typeTable.name IS NOT 'Private Session'");

        if (allowed_cursor) {
            // Keeps events whose allowed value differs from the invisible status's column value,
            // or that have no Allowed row.
            query.sqlAppend(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue());
            query.sqlAppend(" OR allowed IS NULL)");
        }

        // Groups by event serial so each event appears once even when the category or type joins
        // produce several rows.
        query.sqlAppend(" GROUP BY event.serial");
        query.sqlAppend(" ORDER BY event.time_start");
        query.sqlArgsAppend(Long.toString(serial()));

        return new SqlCursorLoader(context, query);
    }

    /**
     * This is very similar method to {@link #numEvents(Date, Date)}
     * where we need it for the dates to work. Returns a cursor of
     * the events that this particular index has.
     */
    public final Cursor events(Date date_from, Date date_to) {

        // Uses the same date-window rules as numEvents. Returns the direct-column cursor when it
        // has rows, otherwise the link-table cursor, and null after logging if anything throws.
        try {
            String where_to = "";
            if (date_from != null) {
                if (date_to != null) {
                    where_to = "(event.time_start BETWEEN '" +
                            SqliteDB.datetime(date_from) + "' AND '" + SqliteDB.datetime(date_to) +
                            "'" +
                            " OR event.time_stop BETWEEN '" + SqliteDB.datetime(date_from) +
                            "' AND '" + SqliteDB.datetime(date_to) + "')";
                } else {
                    where_to = "(event.time_start > '" +
                            SqliteDB.datetime(date_from) +
                            "' OR '" + SqliteDB.datetime(date_from) +
                            "' BETWEEN event.time_start AND event.time_stop)";
                }
            }

            String query_str = "SELECT serial, "
                    + " time_start"
                    + " FROM event"
                    + " WHERE event_type = ?1 "
                    + (where_to.length() > 0 ? " AND " : "")
                    + where_to
                    + " ORDER BY time_start";

            Cursor c = Database.getDB().query(query_str, new String[]{Long.toString(serial())});
            // An empty result from the direct column triggers the link-table fallback; that first
            // cursor is closed before being replaced.
            if (c != null && c.getCount() > 0)
                return c;
            if (c != null)
                c.close();

            //fall back to the event_event_type_links table
            query_str = "SELECT links.event AS _id"
                    + ", event.time_start"
                    + " FROM event_event_type_links AS links"
                    + " JOIN event"
                    + " ON links.event = event.serial "
                    + " WHERE links.event_type = ?1"
                    + (where_to.length() > 0 ? " AND " : "")
                    + where_to
                    + " ORDER BY event.time_start";

            return Database.getDB().query(query_str, new String[]{Long.toString(serial())});

        } catch (Throwable e) {
            Log.e("Index.events()", e.toString());
            return null;
        }
    }

    /**
     * Convenience function that just calls {@link #events(Date, Date)} with
     * both parameters set to null.
     */
    public final Cursor events() {
        // With both dates null no date condition is added.
        return events(null, null);
    }

    private static void createProjectionIndex() {
        // Base columns alias the serial as _id and the link group_name as a double-underscore
        // name. The optional columns depend on CONFIG flags read at build time, so a later flag
        // change has no effect once the projection exists.
        PROJECTION_INDEX = new Projection(
                "event_type.serial _id",
                "event_type.name",
                "event_type.name_index",
                "event_type.sort_order",
                "event_type.subtitle",
                "event_type.picture_url",
                "event_type.display_style",
                "event_type.details_display_type",
                "event_type_event_type_category_links.group_name AS "
                        + "event_type_event_type_category_links__group_name"
        );

        if (CONFIG.enableSubcategoryListHeaders()) {
            PROJECTION_INDEX.addColumn(CATEGORIES_SQL);
        }

        // The per-row event count subquery is added only when both flags are on.
        if (CONFIG.showIndexRowSubtitle2() && CONFIG.indexShowEventCount()) {
            PROJECTION_INDEX.addColumn("(SELECT COUNT(*) FROM event_event_type_links"
                    + " WHERE event_type=event_type.serial"
                    + ") AS 'event_type.event_count'");
        }
    }

    /**
     * Public and static, so every loader that calls getProjectionIndex shares this one instance.
     */
    public static Projection PROJECTION_INDEX;

    /**
     * Builds the shared projection if needed, then calls addColumn on that shared instance for
     * each image URL column the schema has, so those columns become part of it for later callers
     * too.
     */
    public static Projection getProjectionIndex() {
        if (PROJECTION_INDEX == null) {
            createProjectionIndex();
        }
        Projection result = PROJECTION_INDEX;
        if (SqliteDB.fieldExists(TABLE_NAME, "event_type.top_right_image_url")) {
            result.addColumn("event_type.top_right_image_url");
        }
        if (SqliteDB.fieldExists(TABLE_NAME, "event_type.left_image_url")) {
            result.addColumn("event_type.left_image_url");
        }
        return result;
    }


    /**
     * Get all indexes by category.
     */
    public static SqlCursorLoader indexesCursorLoader(Context context,
                                                      long event_category_serial, long topfilter_object_ref, boolean use_getList,
                                                      String... sort_fields) {

        // With subcategory headers on: category -1 left-joins every category link, and GROUP BY
        // later folds each type to one row. A single category is bound by the ? in its LEFT JOIN.
        // When use_getList is set, CONFIG.indexCategoriesLevels() more levels are joined, each a
        // child of the previous one. Without headers, the closure table matches types by closure
        // rows whose parent_ref equals the category.
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT DISTINCT "
                + getProjectionIndex().columnsSql()
                + " FROM event_type");

        if (CONFIG.enableSubcategoryListHeaders()) {
            // all categories
            if (event_category_serial == -1) {
                query.sqlAppend(" LEFT JOIN event_type_event_type_category_links"
                        + " ON event_type.serial=event_type_event_type_category_links.event_type");

                query.sqlAppend(" LEFT JOIN event_type_category"
                        + " ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            }

            // one category, optionally with its sub-levels
            else {
                query.sqlAppend(" LEFT JOIN event_type_category"
                        + " ON event_type_category.serial=?");

                // With 2 levels, event_type_category_0 holds children and event_type_category_1
                // grandchildren; the link then matches the category or either of them.
                int edt_category_level = use_getList ? CONFIG.indexCategoriesLevels() : 0;

                for (int level = 0; level < edt_category_level; level++) {
                    query.sqlAppend(" LEFT JOIN event_type_category AS event_type_category_" + level);

                    query.sqlAppend(" ON event_type_category_" + level + ".parent_ref=");
                    if (level == 0) {
                        query.sqlAppend("event_type_category.serial");
                    } else {
                        query.sqlAppend("event_type_category_" + (level - 1) + ".serial");
                    }
                }

                query.sqlAppend(" JOIN event_type_event_type_category_links"
                        + " ON event_type.serial=event_type_event_type_category_links.event_type"
                        + " AND (event_type_event_type_category_links.event_type_category"
                        + "=event_type_category.serial");

                for (int l = 0; l < edt_category_level; l++) {
                    query.sqlAppend(" OR event_type_event_type_category_links.event_type_category"
                            + "=event_type_category_" + l + ".serial");
                }
                query.sqlAppend(")");

                // The category argument is appended before the top filter one, which matches the
                // order of the two ? in the SQL.
                query.sqlArgsAppend(String.valueOf(event_category_serial));
            }

            // "WHERE 1" lets the optional top filter start with " AND" without checking for an
            // earlier condition.
            query.sqlAppend(" WHERE 1");

            if (topfilter_object_ref != -1L) {
                query.sqlAppend(" AND event_type.top_filter_ref = ?");
                query.sqlArgsAppend(String.valueOf(topfilter_object_ref));
            }
        } else {

            query.sqlAppend(" JOIN event_type_event_type_category_links"
                    + " ON event_type.serial=event_type_event_type_category_links.event_type"
                    + " JOIN event_type_category_closure"
                    + " ON event_type_event_type_category_links.event_type_category"
                    + "=event_type_category_closure.child_ref");

            query.sqlAppend(" WHERE event_type_category_closure.parent_ref = ?");
            query.sqlArgsAppend(String.valueOf(event_category_serial));
        }

        query.sqlAppend(" GROUP BY event_type.serial");
        query.sqlAppend(ArrayUtil.buildString(" ORDER BY", " event_type.", ",", "", sort_fields));
        return new SqlCursorLoader(context, query);
    }


    public static Cursor allCategories() {
        return allCategories(-1);
    }

    public static Cursor allCategories(int parent_ref) {
        return allCategories(parent_ref, null);
    }

    /**
     * A parent_ref of -1 selects root categories stored as parent_ref = 0. cond is appended as raw
     * SQL after AND. num_events counts link rows per category, and the LEFT JOIN gives categories
     * with no links a count of 0.
     */
    public static Cursor allCategories(int parent_ref, String cond) {
        try {
            String sql = "SELECT "
                    + "cat.serial AS _id,"
                    + " count(links.event_type) AS num_events, "
                    + "cat.name, "
                    + "cat.picture_url";
            if (SqliteDB.fieldExists(Database.getDB(), "event_type_category", "section")) {
                sql += ", cat.section AS section";
            }

            sql += " FROM event_type_category"
                    + " AS cat"
                    + " LEFT JOIN event_type_event_type_category_links"
                    + " AS links"
                    + " ON cat.serial"
                    + " = links.event_type_category";

            if (parent_ref == -1) {
                sql += " WHERE cat.parent_ref = 0";
            } else {
                sql += " WHERE cat.parent_ref = " + parent_ref;
            }

            if (!TextUtils.isEmpty(cond)) {
                sql += " AND " + cond;
            }

            sql += " GROUP BY cat.serial ORDER BY "
                    + "cat.sort_order ASC, "
                    + "cat.name ASC";

            return Database.getDB().query(sql);
        } catch (Throwable e) {
            Log.e("Index.categories()", e.toString());
            return null;
        }

    }

    /**
     * Return all root level categories except any sponsors category, if exists.
     */
    public static Cursor allCategoriesExceptSponsors() {
        // Passes a null condition, so no extra filter is added.
        return allCategoriesExceptSponsors(null);
    }

    /**
     * Return all root level categories except any sponsors category, if exists.
     */
    public static Cursor allCategoriesExceptSponsors(String cond) {
        // Here a root category is one with parent_ref NULL or 0, unlike allCategories, which tests
        // = 0 only. Only the name exactly 'Sponsors' is excluded, since = uses SQLite's
        // case-sensitive default comparison.
        try {
            String sql = "SELECT "
                    + "cat.serial as _id,"
                    + " count(links.event_type) as num_events, "
                    + "cat.name, "
                    + "cat.picture_url";
            if (SqliteDB.fieldExists(Database.getDB(), "event_type_category", "section")) {
                sql += ", cat.section AS section";
            }

            sql += " FROM event_type_category"
                    + " as cat"
                    + " LEFT JOIN event_type_event_type_category_links"
                    + " as links"
                    + " ON cat.serial"
                    + " = links.event_type_category"
                    + " WHERE cat.name != 'Sponsors'"
                    + " AND (cat.parent_ref"
                    + " IS NULL OR cat.parent_ref"
                    + " = 0)";
            if (!TextUtils.isEmpty(cond)) {
                sql += " AND " + cond;
            }
            sql += " GROUP BY cat.serial ORDER BY "
                    + "cat.sort_order ASC, "
                    + "cat.name ASC";

            return Database.getDB().query(sql);
        } catch (Throwable e) {
            Log.e("Index.categories()", e.toString());
            return null;
        }

    }

    public static int numEventTypes() {
        // Stays 0 when the table is empty or the query fails.
        int result = 0;
        try {
            Cursor c = Database.getDB()
                    .query("SELECT count(serial) FROM event_type");
            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
            return result;
        } catch (Throwable e) {
            Log.e("Index.numEventTypes()", e.toString());
            return result;
        }
    }

    /**
     * A non-empty event_type_speakers is placed after IN as raw text, so it must carry its own
     * parentheses, e.g. "(5,9)". When it is empty, categories whose name contains "Speaker" are
     * used instead; SQLite's LIKE ignores ASCII case. The result is true only when the count is
     * above 0.
     */
    public boolean isSpeaker(String event_type_speakers) {
        String sql = "SELECT count(DISTINCT et.serial"
                + ") FROM event_type AS et "
                + "JOIN event_type_event_type_category_links AS links "
                + "JOIN event_type_category as cat "
                + "WHERE et.serial = links.event_type"
                + " AND links.event_type_category = "
                + "cat.serial"
                + " AND et.serial = " + serial();
        if (TextUtils.isEmpty(event_type_speakers)) {

            sql += " AND cat.name LIKE '%Speaker%'";
        } else {
            sql += " AND cat.serial IN " + event_type_speakers;
        }
        try {
            Cursor c = Database.getDB().query(sql);

            // The cursor is closed whether or not the check succeeds.
            if (c != null && c.getCount() > 0 && c.moveToFirst() && c.getInt(0) > 0) {
                c.close();
                return true;
            }
            if (c != null)
                c.close();
            return false;
        } catch (Throwable e) {
            Log.e("Index.isSpeaker()", e.toString());
            return false;
        }
    }

    /**
     * Takes the first distinct category name of this index, or "" when none is found or the query
     * fails. A trailing s is then removed: "Speakers" becomes "Speaker". A lone "s" stays, since
     * its index 0 fails the i > 0 test.
     */
    public String getTypeName() {
        String type = "";
        String sql = "SELECT DISTINCT cat.name" +
                " FROM event_type AS et "
                + "JOIN event_type_event_type_category_links AS links "
                + "JOIN event_type_category as cat "
                + "WHERE et.serial = links.event_type"
                + " AND links.event_type_category = "
                + "cat.serial AND "
                + "et.serial = " + serial();

        try {
            Cursor c = Database.getDB().query(sql);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                type = c.getString(0);
            }
            if (c != null)
                c.close();
        } catch (Throwable e) {
            Log.e("Index.getTypeName()", e.toString());
        }

        if (!TextUtils.isEmpty(type) && type.endsWith("s")) {
            int i = type.lastIndexOf("s");
            if (i > 0) {
                type = type.substring(0, i);
            }
        }

        return type;
    }

    public static String getOriginalSerialFromSerial(long serial) {
        // Same query and null default as getOriginalSerial_from_serial.
        String q = "SELECT original_serial FROM " +
                Index.TABLE_NAME + " WHERE serial = '" + serial + "'";
        return Index.db_ascii(q, null);
    }

    public static long getSerial_from_originalSerial(String original_serial) {
        // Uses the inherited lookup with this class's table name.
        return getSerial_from_originalSerial(Index.TABLE_NAME,
                original_serial);
    }

    public SqlCursorLoader indexChildrenCursorLoader(Context context) {
        // Children without section ordering.
        return getIndexChildrenCursorLoader(context, false);
    }

    public SqlCursorLoader indexChildrenWithSectionsCursorLoader(Context context) {
        // Children ordered by section first.
        return getIndexChildrenCursorLoader(context, true);
    }

    /**
     * Returns a loader over all the rows from {@link Index#TABLE_NAME}
     * projecting {@link #PROJECTION_INDEX} that are children of {@link #serial()}
     * (page level nesting).
     */
    public SqlCursorLoader getIndexChildrenCursorLoader(Context context, boolean includeSections) {
        // Children are found through the nesting table where this index is the parent. The
        // category joins are LEFT so children without a category still appear, and GROUP BY folds
        // several categories into one row. With includeSections, the category sort order, group
        // name and category name come before the children's own sort keys, so rows cluster by
        // section. NULLS LAST puts children without sort_order after those that have one.
        SqlQuery query = new SqlQuery();
        // Goes through getProjectionIndex so the shared projection is built if not yet created.
        query.sqlAppend("SELECT DISTINCT "
                + getProjectionIndex().columnsSql()
                + " FROM event_type");
        query.sqlAppend(" JOIN event_type_event_type_links"
                + " ON event_type.serial"
                + "=event_type_event_type_links.event_type_child");

        query.sqlAppend(" LEFT JOIN event_type_event_type_category_links"
                + " ON event_type.serial"
                + "=event_type_event_type_category_links.event_type");

        query.sqlAppend(" LEFT JOIN event_type_category"
                + " ON event_type_category.serial"
                + "=event_type_event_type_category_links.event_type_category");

        query.sqlAppend(" WHERE event_type_event_type_links.event_type_parent"
                + " = ? ");

        query.sqlAppend(" GROUP BY event_type.serial");
        query.sqlAppend(" ORDER BY ");
        if (includeSections) {
            query.sqlAppend("event_type_category.sort_order, " +
                    "event_type_event_type_category_links.group_name, " +
                    "event_type_category.name, ");
        }
        query.sqlAppend("event_type.sort_order NULLS LAST" +
                ", event_type.name_index COLLATE NOCASE" +
                ", event_type.name COLLATE NOCASE");
        query.sqlArgsAppend(Long.toString(serial()));
        return new SqlCursorLoader(context, query);
    }

    public static String[] groupNames() {
        Cursor c = null;

        try {

            String[] result = null;
            // NULL group names are replaced by SEMANTICS.searchIndexHeaderM(), placed between
            // quotes in the SQL. GROUP BY gives one entry per group, with all NULLs forming a
            // single group. Only groups whose link row points at an existing category appear.
            String query = "SELECT IFNULL(etetcl.group_name"
                    + ",'" + SEMANTICS.searchIndexHeaderM() + "')"
                    + " FROM event_type et"
                    + " JOIN event_type_event_type_category_links etetcl"
                    + " ON etetcl.event_type"
                    + " = et.serial"
                    + " JOIN event_type_category etc"
                    + " ON etc.serial"
                    + " = etetcl.event_type_category"
                    + " GROUP BY etetcl.group_name"
                    + " ORDER BY etc.sort_order"
                    + ", etetcl.group_name";

            c = Database.getDB().query(query, null);
            if (c != null && c.getCount() > 0) {
                // The array is sized from the row count, and moveToNext walks every row from
                // before the first.
                result = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    result[i] = c.getString(0);
                    i++;
                }
                return result;
            }
            return null;

        } catch (Throwable e) {
            Log.e(TAG + ".groupNames()", e.toString());
            return null;

        } finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (c != null)
                c.close();
        }
    }

    public String filmStatusBoardUrl() {
        return getString("film_status_board_url");
    }

    public String getRole() {
        // Returns the entity name from the first link row of this index, or null when there is no
        // match or the query fails.
        String query = "SELECT entity.name FROM event_event_type_links links "
                + "JOIN entity ON entity.serial"
                + "=links.entity_ref"
                + " WHERE links.event_type = " + serial();
        String result = null;

        try {
            Cursor c = Database.getDB().query(query);
            if (c != null) {

                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
                c.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "getRole", e);
        }

        return result;
    }

    public boolean isHighlighted() {
        String query = "SELECT display_style" +
                " from event_type WHERE serial = " + serial();
        // Highlighted only when display_style is exactly 1; the -1 default covers a missing row.
        return 1 == db_int(query, -1);
    }

    static public Long getSerialBySecretWord(Context context, String user_input) {
        // LIKE makes the match case-insensitive for ASCII, and % or _ in user_input act as
        // wildcards. The first matching serial is returned, or null when none matches.
        String query = "SELECT serial FROM event_type WHERE event_type.secret_word LIKE ?";
        Long result = null;

        try {
            Cursor c = Database.getDB().query(query, new String[]{user_input});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                }
                c.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "getSerialBySecretWord", e);
        }

        return result;
    }

    public boolean isSecretWordValid(String user_input) {
        // Exact, case-sensitive comparison, unlike the LIKE lookup above; TextUtils.equals treats
        // two nulls as equal.
        return TextUtils.equals(getString("secret_word"), user_input);
    }

    static public SqlCursorLoader getExhibitorsForIBGameCursorLoader(Context context) {
        SqlQuery query = new SqlQuery();
        // Lists event types whose secret word is neither NULL nor empty.
        query.sqlAppend("SELECT " +
                "et.serial AS _id, et.name FROM event_type et"
        );
        query.sqlAppend(" WHERE et.secret_word IS NOT NULL AND et.secret_word!=''");
        return new SqlCursorLoader(context, query);
    }

    public SqlCursorLoader sponsorsCursorLoader(Context context) {
        // Returns null when the sponsor link table is missing, so callers must handle a null
        // loader.
        if (SqliteDB.tableExists(Database.getDB(), "sponsor_event_type_links")) {
            return new SqlCursorLoader(context, Database.getDB().getSQLiteDatabase(),
                    "SELECT DISTINCT link.sponsor as _id"
                            + ", sponsor.title"
                            + ", sponsor.logo_url"
                            + ", sponsor.visit_url "
                            + " FROM sponsor_event_type_links as link"
                            + " JOIN sponsor"
                            + " ON link.sponsor = sponsor.serial "
                            + " WHERE link.event_type = ?1",
                    new String[]{String.valueOf(serial())});
        } else {
            return null;
        }
    }

    @Override
    public boolean hasDetailDisplayTypeCol() {
        // Always true for this type.
        return true;
    }

    @Override
    public Cursor relatedCursor() {
        // No related cursor for this type; always returns null.
        return null;
    }

    @Override
    public String related() {
        // No related value for this type; always returns null.
        return null;
    }
}
