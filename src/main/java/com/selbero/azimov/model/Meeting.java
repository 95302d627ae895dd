/*
 * Maps a meeting and its keyed extras between objects and two SQLite tables, meeting and
 * meeting_extra, linked by the extra row's serial. Getters call hydrate(), and do_hydrate runs
 * HYDRATE_QUERY, a left join that fills the fields and rebuilds the extensions map from the result
 * rows. saveToDb tries an insert, falls back to an update keyed by original_id, then rewrites the
 * attendees and all extra rows under the resolved id in one transaction. The extras are also
 * exposed as a raw cursor and as a loader, both built from one shared SqlQuery builder filtered by
 * this meeting's id.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The Meeting class- reutilized Class
 */
public class Meeting extends DataObject {
    public static final String TABLE_NAME_EXTRA = "meeting_extra";
    public static final String SHORT_TYPE = "m";
    public static final String TYPE = "meeting";
    public static String TABLE_NAME = "meeting";
    private static final String TAG = "Meeting";

    // Favorite status.
    private static final int MEETING_FAVORITE_STATUS = -666;

    /**
     * original_id is UNIQUE, so inserting a meeting that already exists fails and saveToDb takes
     * its update path. The declared type datatime gets NUMERIC affinity under SQLite's rules, and
     * saveToDb writes ISO strings into it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + "(" +
            Column._id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            Column.start_time + " datatime, " +
            Column.end_time + " datatime, " +
            Column.location + " text," +
            Column.color + " text," +
            Column.name + " text, " +
            Column.top_right_image + " text," +
            Column.description + " text," +
            Column.original_id + " text UNIQUE," +
            Column.calendar_id + " INTEGER DEFAULT(0), " +
            Column.calendar_event_id + " INTEGER DEFAULT(0) )";

    /**
     * The composite primary key allows one row per key per meeting. saveToDb inserts with
     * CONFLICT_REPLACE, so a repeated key overwrites the earlier row.
     */
    public static final String CREATE_TABLE_EXTRAS = "CREATE TABLE " + TABLE_NAME_EXTRA + "(" +
            ColumnExtra.serial + " INTEGER," +
            ColumnExtra.key + " TEXT NOT NULL," +
            ColumnExtra.value + " TEXT DEFAULT NULL," +
            ColumnExtra.title + " TEXT DEFAULT NULL," +
            ColumnExtra.subtitle + " TEXT DEFAULT NULL," +
            ColumnExtra.link + " TEXT DEFAULT NULL," +
            ColumnExtra.picture_url + " TEXT DEFAULT NULL," +
            " PRIMARY KEY (" + ColumnExtra.serial + "," + ColumnExtra.key + ")," +
        " FOREIGN KEY (" + ColumnExtra.serial + ") " + "  REFERENCES " + TABLE_NAME + "(" + Column._id + ") " +
        "  ON DELETE CASCADE" +
            ")";

    /**
     * These steps must run in this order: rename, recreate with the current schema, copy, then
     * drop. Only serial, key and value are copied, so title, subtitle, link and picture_url start
     * as NULL.
     */
    public static final String [] MIGRATE_TABLE_EXTRAS_v35 =
        {"ALTER TABLE " + TABLE_NAME_EXTRA + " RENAME TO " + TABLE_NAME_EXTRA + "_old;",
            CREATE_TABLE_EXTRAS,
            "INSERT INTO " + TABLE_NAME_EXTRA + " (serial, \"key\", \"value\") SELECT serial, key, value FROM " + TABLE_NAME_EXTRA + "_old;",
            "DROP TABLE " + TABLE_NAME_EXTRA + "_old;"
        };

    private String mTopRightImage;

    /**
     * Cursor reads in createMeetingFromCursor and HYDRATE_QUERY use these ordinals, and
     * getAllColumns emits the columns in this order. Reordering the constants therefore changes
     * which column each field reads, and any cursor given to Meeting(Cursor) must project the
     * columns in this order.
     */
    public static enum Column {
        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        calendar_id,
        calendar_event_id; // google calendar event id SQLite3 type 'INTEGER'

        public String withTableName() {
            return Meeting.TABLE_NAME + "." + this.name();
        }
    }

    /**
     * In the hydrate query these ordinals are offset by the number of Column values, because the
     * extra columns follow the meeting columns.
     */
    public static enum ColumnExtra {
        key,
        value,
        serial,
        title,
        subtitle,
        link,
        picture_url;

        public String withTableName() {
            return Meeting.TABLE_NAME_EXTRA + "." + this.name();
        }
    }

    /**
     * Doubling quotes keeps the value inside one string literal, for example O'Hara becomes
     * 'O''Hara'. When no row matches, get_double yields null and the method returns -1.
     */
    public static long getSerial_from_originalSerial(final String original_serial) {
        // quotes are doubled so the value stays a single SQL string literal
        final String escaped = original_serial == null ? null : original_serial.replace("'", "''");
        final String query = "SELECT " + Column._id + " FROM " + Meeting.TABLE_NAME + " WHERE " + Column.original_id + " = '" + escaped + "'";

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getSerial_from_originalSerial", null, new UserDatabaseSyncAccess.DbAccess<Long>() {
            @Override
            public Long run(SQLiteDatabase db) {
                final Double row_id = new SqliteDB(db).get_double(query);
                return row_id == null ? -1L : row_id.longValue();
            }
        });
    }

    private String mDescription = "";
    private String mLocation = "";
    private HYDRATE_QUERY hydrateQuery = new HYDRATE_QUERY();
    /**
     * Field initialisers run after the superclass constructor, so this controller is keyed by
     * whatever serial() returns at that point. createMeetingFromCursor and saveToDb replace it
     * once the row id is known.
     */
    private MeetingAttendeeController mMeetingAttendeeController = new MeetingAttendeeController(serial() + "");
    private Date mStartTime; //format: "2012-10-01 11:15:00"; for sqlite 'datatime' fields
    private Date mEndTime; //format: "2012-10-04 18:00:00"; for sqlite 'datatime' fields
    private String mColor; // hex RGB color value (ie: "#f9f9c1")
    /**
     * A value of -1 marks the field as unset, and saveToDb then leaves the column out of its
     * values.
     */
    private int mCalendarId = -1; // account ID for google calendar which the event will be populated to
    private long mCalendarEventId = -1; // google calendar event id, to be stored into the correspondent field
    private Map<String, DataExtension> mKeyValueMap = new HashMap<>();

    public Meeting(long serial) {
        super(serial);
    }

    public Meeting(String originalserial) {
        mOriginalSerial = originalserial;
    }

    /**
     * The cursor must already be on a row whose columns follow the Column order.
     */
    public Meeting(Cursor c) {
        createMeetingFromCursor(c, this);
    }

    public boolean hasAttendees() {
        return mMeetingAttendeeController.hasAttendees();
    }

    public void setTopRightImage(String value) {
        mTopRightImage = value;
    }

    /**
     * FIXME: Remove this call, its ambigous
     */
    @Deprecated
    public void addKeyValue(String key, String value) {
        addDataExtension(key, value, null, null, null);
    }

    public void addDataExtension(String key, String value, String title, String subtitle, String picture_url) {

        // Adding a key that is already present replaces its earlier extension. A null key throws
        // inside DataExtension before the map changes.
        mKeyValueMap.put(key, new DataExtension(key, value, title, subtitle, picture_url));
    }

    public DataExtension getDataExtension(String key) {
        // Hydrating first means extras stored in the database are in the map before the lookup.
        hydrate();
        return mKeyValueMap.get(key);
    }

    static public SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }

    public String getTopRightImage() {
        return mTopRightImage;
    }

    /**
     * Unlike HYDRATE_QUERY.onRow, this reads neither top_right_image nor the extras. It builds the
     * attendee controller from the row id and calls getAttendees on it.
     */
    private void createMeetingFromCursor(Cursor cursor, Meeting m) {
        m.mName = cursor.getString(Column.name.ordinal());
        m.mStartTime = SqliteDB.datetime(cursor, Column.start_time.ordinal());
        m.mEndTime = SqliteDB.datetime(cursor, Column.end_time.ordinal());
        m.mDescription = cursor.getString(Column.description.ordinal());
        m.mLocation = cursor.getString(Column.location.ordinal());
        m.mSerial = cursor.getInt(Column._id.ordinal());
        m.mOriginalSerial = cursor.getString(Column.original_id.ordinal());
        m.mColor = cursor.getString(Column.color.ordinal());
        m.mCalendarId = cursor.getInt(Column.calendar_id.ordinal());
        m.mCalendarEventId = cursor.getInt(Column.calendar_event_id.ordinal());
        m.mMeetingAttendeeController = new MeetingAttendeeController(m.mSerial + "");
        m.mMeetingAttendeeController.getAttendees();
    }

    public String getDescription() {
        hydrate();
        return mDescription;
    }

    public String getLocation() {
        hydrate();
        return mLocation;
    }

    public Date getStartTime() {
        hydrate();
        return mStartTime;
    }

    public Date getEndTime() {
        hydrate();
        return mEndTime;
    }

    /**
     * Produces "meeting.name,meeting.start_time,…" for the 11 Column values, then the ColumnExtra
     * columns. The extras therefore start at index 11: key 11, value 12, serial 13, title 14,
     * subtitle 15, link 16, picture_url 17.
     */
    private String getAllColumns(){
        StringBuilder builder = new StringBuilder();
        for (Meeting.Column col: Meeting.Column.values()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(col.withTableName());
        }
        for (Meeting.ColumnExtra col: Meeting.ColumnExtra.values()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(col.withTableName());
        }
        return builder.toString();
    }

    private class HYDRATE_QUERY
            extends DataObject.RowQuery {
        HYDRATE_QUERY() {
            // The LEFT JOIN returns one row per extra, or a single row with NULL extra columns
            // when the meeting has none. ?1 takes the meeting id.
            super("SELECT " + getAllColumns() +
                    " FROM " + TABLE_NAME +
                    " LEFT JOIN " + TABLE_NAME_EXTRA + " on " + Column._id.withTableName() + " = " + ColumnExtra.serial.withTableName() +
                    " WHERE " + Column._id.withTableName() + " = ?1");
        }

        @Override
        protected SQLiteDatabase getDb() {
            return UserData.getInstance().getdb();
        }

        @Override
        protected void onRow(DataObject obj, Cursor cursor)
                throws SQLException {
            Meeting meeting = (Meeting) obj;
            meeting.mName = cursor.getString(Column.name.ordinal());
            meeting.mStartTime = SqliteDB.datetime(cursor, Column.start_time.ordinal());
            meeting.mEndTime = SqliteDB.datetime(cursor, Column.end_time.ordinal());
            meeting.mLocation = cursor.getString(Column.location.ordinal());
            meeting.mSerial = cursor.getInt(Column._id.ordinal());
            meeting.mOriginalSerial = cursor.getString(Column.original_id.ordinal());
            meeting.mColor = cursor.getString(Column.color.ordinal());
            meeting.mTopRightImage = cursor.getString(Column.top_right_image.ordinal());
                meeting.mDescription = cursor.getString(Column.description.ordinal());
            meeting.mCalendarId = cursor.getInt(Column.calendar_id.ordinal());
            meeting.mCalendarEventId = cursor.getInt(Column.calendar_event_id.ordinal());
            // This is the enclosing Meeting's controller, which is the same object as meeting
            // because do_hydrate passes this.
            mMeetingAttendeeController.getAttendees();

            // With 11 Column values, the extra key is read at 0 + 11 = 11.
            final int columnKeyValuePairsStart = Column.values().length;

            // Consumes every remaining row, one per extra. When no extras exist the key is NULL
            // and the row is skipped.
            do {
                // Inside the do-while, continue jumps to the moveToNext condition, so skipping a
                // NULL key still advances the cursor. The loop starts on the row the caller has
                // already positioned.
                if (cursor.isNull(ColumnExtra.key.ordinal() + columnKeyValuePairsStart)) {
                    continue;
                }
                meeting.addDataExtension(cursor.getString(ColumnExtra.key.ordinal() + columnKeyValuePairsStart),
                        cursor.getString(ColumnExtra.value.ordinal() + columnKeyValuePairsStart),
                        cursor.getString(ColumnExtra.title.ordinal() + columnKeyValuePairsStart),
                        cursor.getString(ColumnExtra.subtitle.ordinal() + columnKeyValuePairsStart),
                        cursor.getString(ColumnExtra.picture_url.ordinal() + columnKeyValuePairsStart));
            }while(cursor.moveToNext());
        }
    }

    @Override
    protected void do_hydrate() {

        hydrateQuery.run(this);
    }

    @Override
    public String getTableName() {
        return Meeting.TABLE_NAME;
    }

    public boolean saveToDb() {
        final ContentValues cv = new ContentValues();
        // Both dates are written as UTC ISO strings, whatever time zone the Date values were built
        // in.
        String start_time = DateUtil.getDatetimeAsUtcIsoString(mStartTime);
        String end_time = DateUtil.getDatetimeAsUtcIsoString(mEndTime);

        cv.put(Column.start_time.name(), start_time);
        cv.put(Column.end_time.name(), end_time);
        cv.put(Column.name.name(), mName);
        cv.put(Column.original_id.name(), mOriginalSerial);
        cv.put(Column.color.name(), mColor);
        cv.put(Column.description.name(), mDescription);
        cv.put(Column.location.name(), mLocation);
        cv.put(Column.top_right_image.name(),mTopRightImage);
        // Unset -1 values are left out, so an insert gets the DEFAULT(0) column value and an
        // update keeps the stored one.
        if (mCalendarId > -1) {
            cv.put(Column.calendar_id.name(), mCalendarId);
        }
        if (mCalendarEventId > -1) {
        cv.put(Column.calendar_event_id.name(), mCalendarEventId);
        }
        // The id is included only when known, so a new row otherwise gets an AUTOINCREMENT id.
        if (mSerial > -1) {
            cv.put(Column._id.name(), mSerial);
        }

        return UserDatabaseSyncAccess.withSafeDb(TAG, "saveToDb", false, new UserDatabaseSyncAccess.DbAccess<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                long serial = -1;
        /* Attempt to INSERT new record. As an optimization, ignore any errors and assume that meeting
         * already exists in database. If the meeting does exist, update it. */
                db.beginTransaction();
                try {
                    Cursor cr = null;
                    try {
                        // Any SQLException, such as the UNIQUE clash on original_id, sends control
                        // to the update path. The cast keeps only the low 32 bits of the row id.
                        serial = db.insertOrThrow(TABLE_NAME, null, cv);
                        mSerial = (int) serial;
                    } catch (SQLException se) {
                        try {
                            // The update matches on original_id. CONFLICT_REPLACE removes any
                            // other row whose unique values would clash with the new ones.
                            db.updateWithOnConflict(TABLE_NAME,
                                    cv,
                                    Column.original_id + "=?",
                                    new String[]{mOriginalSerial},
                                    SQLiteDatabase.CONFLICT_REPLACE);
                            // The update does not return a row id, so the id is read back by
                            // original_id.
                            cr = db.query(TABLE_NAME, new String[]{Column._id.toString()}, Column.original_id + "=?", new String[]{mOriginalSerial}, null, null, null);
                            if (cr.moveToFirst()) {
                                mSerial = cr.getInt(0);
                            }
                        } catch (SQLException e) {
                            // Here serial is still -1, so setting mSerial to -1 skips attendees
                            // and extras and makes the method return false.
                            mSerial = -1;
                        } finally {
                            DatabaseUtil.closeCursor(cr);
                        }
                    }

                    // save attendees
                    if (serial > -1 || mSerial > -1) {
                        // Passes mSerial, which holds the real id on both the insert and update
                        // paths.
                        updateMeetingControllerWithSerial(mSerial);
                        mMeetingAttendeeController.saveAttendees();
                        // Deleting and then reinserting makes the stored extras match mKeyValueMap
                        // exactly, so keys missing from the map are removed from the table.
                        db.delete(TABLE_NAME_EXTRA, ColumnExtra.serial + "=?", new String[]{String.valueOf(mSerial)});

                        for (DataExtension dataExtension : mKeyValueMap.values()) {

                            ContentValues cvKey = new ContentValues();
                            cvKey.put(ColumnExtra.serial.name(), mSerial);
                            cvKey.put(ColumnExtra.key.name(), dataExtension.key);
                            cvKey.put(ColumnExtra.value.name(), dataExtension.value);
                            cvKey.put(ColumnExtra.title.name(), dataExtension.title);
                            cvKey.put(ColumnExtra.subtitle.name(), dataExtension.subtitle);
                            cvKey.put(ColumnExtra.picture_url.name(), dataExtension.picture_url);
                            db.insertWithOnConflict(TABLE_NAME_EXTRA, null, cvKey, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    // When an exception escapes before this line, endTransaction rolls back every
                    // write above, including the meeting row.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Returns true when either the insert produced an id or the update path found the
                // row.
                if (serial < 0 && mSerial < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Copies the current attendees into a new controller keyed by the given id. A meeting built
     * before its id was known then saves its attendees under the real id.
     */
    private void updateMeetingControllerWithSerial(long serial) {
        List<MeetingAttendee> ma = mMeetingAttendeeController.getAttendees();
        mMeetingAttendeeController = new MeetingAttendeeController(serial + "");
        for (MeetingAttendee m : ma) {
            mMeetingAttendeeController.addAttendee(m);
        }
    }

    public String getNavPath() {
        return "/agenda_item";
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setEndTime(String value) {
        mEndTime = DateUtil.datetime_from_utc(value);
    }

    public void setEndTime(Date dt) {
        mEndTime = dt;
    }

    public void setStartTime(String value) {
        mStartTime = DateUtil.datetime_from_utc(value);
    }

    public void setStartTime(Date dt) {
        mStartTime = dt;
    }

    public void setLocation(String value) {
        mLocation = value;
    }

    public String getTypeShort(){
        return SHORT_TYPE;
    }

    public String getType(){
        return TYPE;
    }

    public void addAttendee(MeetingAttendee mAttendee) {
        mMeetingAttendeeController.addAttendee(mAttendee);
    }

    public String getColor() {
        hydrate();
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    @Override
    public int getFavoriteStatus() {
        // Meetings always report this fixed status instead of a stored value.
        return MEETING_FAVORITE_STATUS;
    }

    @Override
    public String getDetailsDisplayType() {
        return getTypeShort();
    }

    @Override
    public Cursor getAllDataExtensionsCursor(Context context) {

        final SqlQuery sqlQuery = getAllDataExtensionsSqlQuery();

        // An empty, column-less MatrixCursor is the fallback, and it is also returned when the
        // database is closed or the query throws.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getAllDataExtensionsCursor", new MatrixCursor(new String[]{}), new UserDatabaseSyncAccess.DbAccess<Cursor>() {
            @Override
            public Cursor run(SQLiteDatabase db) {

                Cursor cursor = new MatrixCursor(new String[]{});
                if (db != null && db.isOpen()) {
                    try {
                        cursor = db.rawQuery(sqlQuery.getSql(), sqlQuery.getSqlArgs());
                    } catch (SQLException e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
                return cursor;
            }
        });
    }

    @Override
    public SqlCursorLoader getDataExtensionsByKeyCursorLoader(final String key) {
        final SqlQuery sqlQuery = getDataExtensionsByKeySqlQuery(key);
        return new SqlCursorLoader(Controller.getContext(), sqlQuery, getDb());
    }

    private SqlQuery.Builder getDataExtensionSqlQueryBuilder(){
        // Builds a fixed projection with a -1 _id, an empty link instead of the stored column, the
        // type letter, serial_ref and a trailing -1. It filters on the current mSerial, so it
        // gives meaningful rows only once the meeting has its id.
        return new SqlQuery.Builder()
                .setTables(TABLE_NAME_EXTRA)
                .setProjection(new String[] {
                        "-1 as _id",
                        ColumnExtra.value + " as value",
                        ColumnExtra.title + " as title",
                        ColumnExtra.subtitle + " as subtitle",
                        "'' as link",
                        ColumnExtra.picture_url + " as picture_url",
                        "'"+ SHORT_TYPE +"'" ,
                        ColumnExtra.serial + " as serial_ref",
                        "-1" }
                )
                .appendWhere(ColumnExtra.serial + "=?", mSerial);
    }

    @Override
    protected SqlQuery getAllDataExtensionsSqlQuery(){
        return getDataExtensionSqlQueryBuilder().build();
    }

    @Override
    protected SqlQuery getDataExtensionsByKeySqlQuery(String key){
        // Narrows the shared filter, for example to serial=? AND key=? with arguments mSerial and
        // key.
        return getDataExtensionSqlQueryBuilder()
                .appendWhere(" AND ")
                .appendWhere(ColumnExtra.key + "=? ", key)
                .build();
    }

    /**
     * Data object representing a key
     */
    public static class DataExtension {
        public final String key;
        public final String value;
        public final String title;
        public final String subtitle;
        public final String picture_url;

        private DataExtension(String key, String value, String title, String subtitle, String picture_url) {
            // A null key fails here with NullPointerException and this message.
            this.key = Objects.requireNonNull(key,"DataExtension key must not be null");
            this.value = value;
            this.title = title;
            this.subtitle = subtitle;
            this.picture_url = picture_url;

        }

    }
}
