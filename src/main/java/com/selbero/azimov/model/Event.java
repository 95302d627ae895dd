/*
 * Models one session row and its helpers. timeStart and timeStop call hydrate() before returning,
 * and do_hydrate fills the name, picture, original serial and times from one SELECT by serial.
 * Favorites go through EventFavorites. The static helpers read link tables, format times in the
 * event's time zone, and build session-list cursor loaders. Those loaders select the shared
 * projection and join venue and its main parent venue.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;

import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * A session of the schedule database (table event): name, times, venue, index and categories.
 */
public class Event extends EventObj {

    /**
     * canonicalType() reports an Event as "session", not this type name.
     */
    public static final String TYPE = "event";
    public static final String TYPE_SHORT = "e";
    public static final String TABLE_NAME = "event";
    /**
     * The bundle key under which getEventDetailBundle stores the session serial.
     */
    public static final String KEY_SERIAL = "com.selbero.azimov.model.Event.KEY_SERIAL";

    /** The part of the schedule a list shows: what runs now, or what is still to come. */
    public enum TimeFrame {
        NOW, FUTURE
    }

    /**
     * Built on the first getProjectionEvents call and reused afterwards, so its optional columns
     * follow the schema at that moment.
     */
    private static Projection PROJECTION_EVENTS;

    /**
     * The column order here must match the indexes 0 to 4 that onRow reads.
     */
    private static final RowQuery HYDRATE_QUERY = new RowQuery(
            "SELECT name, picture_url, original_serial, time_start, time_stop FROM event WHERE serial = ?1") {
        @Override
        protected void onRow(DataObject dataObj, Cursor cur) throws SQLException {
            final Event event = (Event) dataObj;
            event.mName = cur.getString(0);
            // A NULL picture_url yields null, because null is the default passed.
            event.mPicture_url = SqliteDB.string(cur, 1, null);
            event.mOriginalSerial = cur.getString(2);
            // Start and stop are stored as UTC text and turned into Dates by DateUtil.
            event.mTimeStart = DateUtil.datetime_from_utc(cur.getString(3));
            event.mTimeStop = DateUtil.datetime_from_utc(cur.getString(4));
        }
    };

    private Date mTimeStart;
    private Date mTimeStop;

    public Event(long serial) {
        super(serial, TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCategoryTableName() {
        return "event_category";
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
    public String getNavPath() {
        return "/event";
    }

    @Override
    protected void do_hydrate() {
        HYDRATE_QUERY.run(this);
    }

    /**
     * The columns of the session lists (EventAdapter reads them by name through index()).
     */
    public static Projection getProjectionEvents() {
        if (PROJECTION_EVENTS == null) {
            // The main_parent and venue columns only resolve in queries that join venue and alias
            // its main venue as main_parent, as the loaders below do.
            PROJECTION_EVENTS = new Projection(
                    "event.serial _id",
                    "event.name",
                    "event.name_index",
                    "event.subtitle",
                    "event.time_start",
                    "event.time_stop",
                    "event.time_display",
                    "event.picture_url",
                    "event.registration_requirement",
                    "event.original_serial",
                    "event.display_style",
                    "event.show_whatson",
                    "venue.serial",
                    "venue.name",
                    "venue.address_street",
                    "venue.picture_url",
                    "venue.gps_lat",
                    "venue.gps_long",
                    "main_parent.name");
            // Columns are added only when the event table has them, so with a database lacking
            // is_tba the projection simply omits it and readers must check for the column.
            for (String optional : new String[]{"event.top_right_image_url", "event.left_image_url", "event.is_tba"}) {
                if (SqliteDB.fieldExists(TABLE_NAME, optional)) {
                    PROJECTION_EVENTS.addColumn(optional);
                }
            }
        }
        return PROJECTION_EVENTS;
    }

    public Date timeStart() {
        hydrate();
        return mTimeStart;
    }

    public Date timeStop() {
        hydrate();
        return mTimeStop;
    }

    /** The venue the session takes place in (its venue column), -1 when none. */
    public long venueSerial() {
        // Returns -1 when the session has no venue, because -1 is the default passed to getLong.
        return getLong("venue", -1);
    }

    /** The session's date and time as lists show it (its own time text when it has one). */
    public String getDateTimeFormatted() {
        // A non-empty time_display text replaces the computed times.
        return getDateTimeFormatted(timeStart(), timeStop(), getString("time_display"));
    }

    /** The session's start and end date and time, in the event's time zone. */
    public String getDateTimeString() {
        return getDateTimeFormatted(timeStart(), timeStop(), null);
    }

    public long timeDurationMs() {
        final Date start = timeStart();
        final Date stop = timeStop();
        // A start of 10:00 and a stop of 11:30 give 5,400,000 ms; a missing time gives 0.
        return start == null || stop == null ? 0 : stop.getTime() - start.getTime();
    }

    @Override
    public boolean isFavorite() {
        return EventFavorites.isFavorite(mSerial);
    }

    @Override
    public int moveToNextStatus(Context context, int status) {
        return EventFavorites.moveToNextStatus(this, status);
    }

    @Override
    public String related() {
        return "event_event_links";
    }

    @Override
    public Cursor relatedCursor() {
        // Returns this session's children: rows of the link table whose parent is this session.
        return Database.getDB().query("SELECT event_child AS _id FROM event_event_links WHERE event_parent = ?1",
                new String[]{String.valueOf(mSerial)});
    }

    @Override
    public int parentRef() {
        // Returns 0 when no parent link exists, because firstLong returns 0 for a missing row; the
        // long is cast down to int.
        return (int) firstLong("SELECT event_parent FROM event_event_links WHERE event_child = ?1", mSerial);
    }

    @Override
    protected Cursor categories() {
        // Joins through the link table, so a session with no category links yields an empty
        // cursor.
        return Database.getDB().query("SELECT event_category.serial AS _id, event_category.name FROM event_category"
                        + " JOIN event_event_category_links ON event_event_category_links.event_category = event_category.serial"
                        + " WHERE event_event_category_links.event = ?1",
                new String[]{String.valueOf(mSerial)});
    }

    public static long getSerial_from_originalSerial(String originalSerial) {
        return getSerial_from_originalSerial(TABLE_NAME, originalSerial);
    }

    public static String getOriginalSerial_from_serial(long serial) {
        // The serial is a long, so it goes into the SQL text directly; null is the fallback passed
        // to db_ascii.
        return db_ascii("SELECT original_serial FROM " + TABLE_NAME + " WHERE serial = '" + serial + "'", null);
    }

    /**
     * The index (event type) the session belongs to: its event_type column, else its link.
     */
    public static long getIndexSerial(long eventSerial) {
        // A NULL event_type reads as 0 here, so the link table is tried next; if that also has no
        // row, the result is 0.
        long serial = firstLong("SELECT event_type FROM event WHERE serial = ?1", eventSerial);
        if (serial <= 0) {
            serial = firstLong("SELECT event_type FROM event_event_type_links WHERE event = ?1", eventSerial);
        }
        return serial;
    }

    private static long firstLong(String sql, long serial) {
        try (Cursor c = Database.getDB().query(sql, new String[]{String.valueOf(serial)})) {
            // Returns 0 both for no row and for a NULL value, which callers cannot tell apart.
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        }
    }

    /**
     * Whether the configured speakers-count query (bound to the session serial) counts any.
     */
    public static boolean hasSpeakers(String speakersCountQuery, long serial) {
        // The query must take the session serial as ?1 and return the count in its first column.
        return firstLong(speakersCountQuery, serial) > 0;
    }

    public static void launchDetailsDialogFragment(long eventSerial) {
        ReplaceInfoUtil.post(new Event(eventSerial));
    }

    public static Bundle getEventDetailBundle(long eventSerial) {
        final Bundle bundle = new Bundle();
        bundle.putLong(KEY_SERIAL, eventSerial);
        return bundle;
    }

    /**
     * The session's time for a list row: its own time text when it has one, else start and end
     * time in the event's time zone.
     */
    public static String getTimeFormatted(Date start, Date stop, String timeDisplay) {
        // For example, a session from 10:00 to 11:30 with no time text gives "10:00 - 11:30".
        return format(start, stop, timeDisplay, "HH:mm");
    }

    public static String getDateTimeFormatted(Date start, Date stop, String timeDisplay) {
        return format(start, stop, timeDisplay, "EEE d MMM HH:mm");
    }

    private static String format(Date start, Date stop, String timeDisplay, String pattern) {
        // The time text wins even when start is null.
        if (!TextUtils.isEmpty(timeDisplay)) {
            return timeDisplay;
        }
        if (start == null) {
            return "";
        }
        // Fresh formatters on each call avoid sharing SimpleDateFormat, which is not thread-safe.
        final SimpleDateFormat startFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        startFormat.setTimeZone(DateUtil.getFestivalTimeZone());
        // The end always shows only HH:mm, so a long pattern gives "EEE d MMM HH:mm - HH:mm";
        // without a stop only the start is shown.
        final SimpleDateFormat stopFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        stopFormat.setTimeZone(DateUtil.getFestivalTimeZone());
        return stop == null ? startFormat.format(start) : startFormat.format(start) + " - " + stopFormat.format(stop);
    }

    /**
     * Time text as a screen reader should say it ("10:00 - 11:00" as "10:00 to 11:00").
     */
    public static String reformatDateForAccessibility(String display) {
        return display == null ? null : display.replace(" - ", " to ");
    }

    /**
     * The sessions whose serials are in the SQL the caller gives (joinOnSerials), with its extra
     * condition, by start time.
     */
    public static SqlCursorLoader getEventsFromSerialsOrderByDateCursorLoader(Context context, String joinOnSerials, String andOn) {
        final SqlQuery query = new SqlQuery();
        // joinOnSerials is inserted as raw SQL, so it may be a subquery. andOn follows the IN
        // clause after a space, so it must begin with its own connector, such as "AND
        // event.show_whatson = 1".
        query.sqlAppend("SELECT DISTINCT " + getProjectionEvents().columnsSql() + " FROM event"
                + " LEFT JOIN venue ON event.venue = venue.serial"
                + " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial"
                + " WHERE event.serial IN (" + joinOnSerials + ")"
                + (TextUtils.isEmpty(andOn) ? "" : " " + andOn)
                + " ORDER BY event.time_start, event.name");
        return new SqlCursorLoader(context, query);
    }

    /**
     * The given sessions, of the given index types only when types are given, by start time.
     */
    public static SqlCursorLoader getEventsFromSerialsAndTypeOrderByDateCursorLoader(Context context, Collection<?> serials, String[] types) {
        final SqlQuery query = new SqlQuery();
        // The serials are joined with commas, so serials 3 and 7 give "IN (3,7)".
        query.sqlAppend("SELECT DISTINCT " + getProjectionEvents().columnsSql() + " FROM event"
                + " LEFT JOIN venue ON event.venue = venue.serial"
                + " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial"
                + " WHERE event.serial IN (" + TextUtils.join(",", serials) + ")");
        if (types != null && types.length > 0) {
            // Compares each type against the event type's details_display_type with one
            // placeholder per type, so two types give "IN (?,?)" bound in order.
            query.sqlAppend(" AND event.serial IN (SELECT event FROM event_event_type_links JOIN event_type"
                    + " ON event_type.serial = event_event_type_links.event_type WHERE event_type.details_display_type IN ("
                    + TextUtils.join(",", java.util.Collections.nCopies(types.length, "?")) + "))");
            query.sqlArgsAppend(types);
        }
        // Sessions starting at the same time are ordered by name.
        query.sqlAppend(" ORDER BY event.time_start, event.name");
        return new SqlCursorLoader(context, query);
    }
}
