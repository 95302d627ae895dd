/*
 * Keeps a live-stream message feed for sessions in a local SQL table, holding both messages
 * received from the server and messages the user writes. Received messages arrive through
 * addStreamMessageFromSync already marked synchronised. User messages are inserted with
 * synchronised 0 and a fresh UUID, and getUnSynchronisedStreamMessagesByStreamId returns them
 * until setSynchronised marks them. Two loaders feed the display: one for top-level messages,
 * newest first, and one for replies to a given message, linked through orig_uuid. Writes and the
 * unsynchronised query use the pid column filled from getEventCode; the two loaders do not filter
 * by it.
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
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Represents a live-stream message
 */
public class SessionLiveStreamMessages extends UserDataBase {

    private static final String TAG = SessionLiveStreamMessages.class.getSimpleName();
    public static final String TABLE_NAME = "SessionLiveStreamMessages";

    // Columns
    public final static String COL_ID = "_id";
    /**
     * Attendee id of the author; the top-level loader uses it to show hidden messages to their own
     * author.
     */
    public final static String COL_ATTENDEE_SERIAL = "attendee_serial";
    public final static String COL_STREAM_ID = "stream_id";
    public final static String COL_PID = "pid";
    public final static String COL_MESSAGE = "message";
    public final static String COL_TIMESTAMP = "timestamp";
    /**
     * 0 for messages written locally and not yet marked, 1 for messages received from sync or
     * marked by setSynchronised.
     */
    public final static String COL_SYNCHRONISED = "synchronised";
    /**
     * Holds a StreamType shortName such as "m", not the enum name.
     */
    public final static String COL_STREAM_TYPE = "stream_type";
    /**
     * UNIQUE, so a sync insert with an existing uuid replaces the row; _id is AUTOINCREMENT, and
     * the replacement gets a new id.
     */
    public final static String COL_UUID = "uuid";
    /**
     * The uuid of the message this one replies to; SQL NULL or the text "null" marks a top-level
     * message.
     */
    public final static String COL_ORIG_UUID = "orig_uuid";
    /**
     * Lower-case StreamStatus name; defaults to "unmoderated" when not supplied, as for
     * user-written messages.
     */
    public final static String COL_STATUS = "status";
    /**
     * Rows with 1 are shown to everyone; addStreamMessageSentFromUser leaves the default 1.
     */
    public final static String COL_VISIBLE = "visible";
    public final static String COL_ANONYMOUS = "anonymous";

    // Create the table string
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
        + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + COL_ATTENDEE_SERIAL + " INTEGER, "
        + COL_STREAM_ID + " TEXT, "
        + COL_PID + " TEXT, "
        + COL_MESSAGE + " TEXT, "
        + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
        + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
        + COL_STREAM_TYPE + " TEXT, "
        + COL_UUID + " TEXT UNIQUE, "
        + COL_ORIG_UUID + " TEXT, "
        + COL_STATUS + " TEXT DEFAULT('" + StreamStatus.UNMODERATED.name().toLowerCase() + "'),"
        + COL_VISIBLE + " INTEGER DEFAULT(1),"
        + COL_ANONYMOUS + " INTEGER DEFAULT(0)"
        + ");";

    /**
     * This enum describes the types of stream messages.
     */
    public enum StreamType {

        /**
         * Each type is stored by its one-letter shortName.
         */
        MESSAGE("m"), TWEET("t"), PHOTO("p");
        final public String shortName;

        private StreamType(String shortName) {
            this.shortName = shortName;
        }

        /**
         * Return a StreamType by its short name
         * @param s the short name of the type (see {@link #shortName})
         * @return the type or MESSAGE as default
         */
        public static StreamType fromShortName(String s) {
            // A null or unknown name, e.g. "x", matches none of the three constants because equals
            // is called on each constant's own short name.
            for (StreamType st : StreamType.values()) {
                if (st.shortName.equals(s)) {
                    return st;
                }
            }
            return MESSAGE;
        }


    }

    /**
     * Stored lower-cased in the status column.
     */
    public enum StreamStatus {

        ALLOWED, UNMODERATED, REJECTED, MODERATOR
    }

    /**
     * Get the visible messages of this stream that reply to the given message
     * @param streamId the stream id
     * @return the cursor loader
     */
    public static SqlCursorLoader getStreamMessagesBySessionIdAndUUID(Context context, String streamId, String uuid) {
        String[] columns = {
            SessionLiveStreamMessages.COL_ID,
            SessionLiveStreamMessages.COL_ATTENDEE_SERIAL,
            SessionLiveStreamMessages.COL_MESSAGE,
            SessionLiveStreamMessages.COL_STREAM_TYPE,
            SessionLiveStreamMessages.COL_TIMESTAMP,
            SessionLiveStreamMessages.COL_SYNCHRONISED,
            SessionLiveStreamMessages.COL_STATUS,
            SessionLiveStreamMessages.COL_UUID,
            SessionLiveStreamMessages.COL_ORIG_UUID,
            SessionLiveStreamMessages.COL_ANONYMOUS
        };
        // Values line up with the placeholders: stream id, "1" for visible, then the parent uuid.
        // Unlike the top-level query, hidden replies are not shown to their author, and no
        // event-code filter applies.
        String[] values = {streamId, "1", uuid};
        return new SqlCursorLoader(context, getDb(), TABLE_NAME, columns,
                SessionLiveStreamMessages.COL_STREAM_ID + "=? AND (" + COL_VISIBLE + "=?) AND " + SessionLiveStreamMessages.COL_ORIG_UUID + "=?",
                values, SessionLiveStreamMessages.COL_TIMESTAMP + " ASC");
    }

    /**
     * Get the top-level messages of this stream, newest first
     * @param streamId the stream id
     * @return the cursor loader
     */
    public static SqlCursorLoader getStreamMessagesBySessionId(Context context, String streamId) {
        String[] columns = {
            SessionLiveStreamMessages.COL_ID,
            SessionLiveStreamMessages.COL_ATTENDEE_SERIAL,
            SessionLiveStreamMessages.COL_MESSAGE,
            SessionLiveStreamMessages.COL_STREAM_TYPE,
            SessionLiveStreamMessages.COL_TIMESTAMP,
            SessionLiveStreamMessages.COL_SYNCHRONISED,
            SessionLiveStreamMessages.COL_STATUS,
            SessionLiveStreamMessages.COL_UUID,
            SessionLiveStreamMessages.COL_ORIG_UUID,
            SessionLiveStreamMessages.COL_ANONYMOUS
        };
        // Selection and arguments come from paired helpers whose placeholder order must stay in
        // step.
        String whereClause = getSelection();
        String[] values = getSelectionArgs(streamId);

        return new SqlCursorLoader(context, getDb(), TABLE_NAME, columns,
                whereClause, values, SessionLiveStreamMessages.COL_TIMESTAMP + " DESC");
    }

    private static String[] getSelectionArgs(String streamId) {
        // The third argument is the current attendee id, which lets a user see their own messages
        // even when visible is 0.
        return new String[]{streamId, "1", Long.toString(AttendeeApi.getInstance().getCurrentAttendeeId())};
    }

    private static String getSelection() {
        // A row qualifies if it is in the stream, is visible or was written by the current
        // attendee, and has no parent, whether the parent column is SQL NULL or the text "null".
        // Example: a hidden top-level message by attendee 42 appears only while attendee 42 is
        // current.
        return SessionLiveStreamMessages.COL_STREAM_ID + "=? AND ("
            + COL_VISIBLE + "=? OR " + SessionLiveStreamMessages.COL_ATTENDEE_SERIAL + "=?) AND "
            + "(" + SessionLiveStreamMessages.COL_ORIG_UUID + " IS NULL OR "+SessionLiveStreamMessages.COL_ORIG_UUID+" = 'null') ";

    }

    /**
     * Get un-synchronized messages for this stream
     * @param streamId the stream id
     * @return the cursor
     */
    public static Cursor getUnSynchronisedStreamMessagesByStreamId(String streamId) {

        // Returns pending rows of this event and stream with id, uuid, type, text, timestamp,
        // parent uuid and anonymity. The empty MatrixCursor is the default result given to
        // withSafeDb.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getUnSynchronisedStreamMessagesByStreamId",new MatrixCursor(new String[]{}), db -> db.query(
            TABLE_NAME, new String[]{
                SessionLiveStreamMessages.COL_ID,
                SessionLiveStreamMessages.COL_UUID,
                SessionLiveStreamMessages.COL_STREAM_TYPE,
                SessionLiveStreamMessages.COL_MESSAGE,
                SessionLiveStreamMessages.COL_TIMESTAMP,
                SessionLiveStreamMessages.COL_ORIG_UUID,
                SessionLiveStreamMessages.COL_ANONYMOUS
            },
            SessionLiveStreamMessages.COL_PID + " = ? AND "
            + SessionLiveStreamMessages.COL_STREAM_ID + " = ? AND "
            + SessionLiveStreamMessages.COL_SYNCHRONISED + "=0",
            new String[]{getEventCode(), streamId},
            null, null, null));
    }

    /**
     * Add a new stream publication entry, from online data source
     * @param message the message
     */
    public static void addStreamMessageFromSync(String uuid, int attendeeSerial, String streamId, String message, StreamType streamType, String timestamp, StreamStatus status, int visible, String originalUUID, boolean anonymous) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "addStreamMessageFromSync", db -> {
            ContentValues cv = new ContentValues();

            cv.put(SessionLiveStreamMessages.COL_UUID, uuid);
            cv.put(SessionLiveStreamMessages.COL_ATTENDEE_SERIAL, attendeeSerial);
            cv.put(SessionLiveStreamMessages.COL_STREAM_ID, streamId);
            cv.put(SessionLiveStreamMessages.COL_STREAM_TYPE, streamType.shortName);
            cv.put(SessionLiveStreamMessages.COL_STATUS, status.name().toLowerCase());
            cv.put(SessionLiveStreamMessages.COL_MESSAGE, message);
            // The timestamp is parsed from ISO 8601 and rewritten as UTC text, the same conversion
            // user messages get, so timestamp ordering in both loaders compares values of one
            // format.
            cv.put(SessionLiveStreamMessages.COL_TIMESTAMP,
                DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601(timestamp)));
            cv.put(SessionLiveStreamMessages.COL_SYNCHRONISED, 1);
            cv.put(SessionLiveStreamMessages.COL_PID, getEventCode());
            cv.put(SessionLiveStreamMessages.COL_VISIBLE, visible);
            cv.put(SessionLiveStreamMessages.COL_ORIG_UUID, originalUUID);
            cv.put(SessionLiveStreamMessages.COL_ANONYMOUS, anonymous ? 1 : 0);
            // On a uuid clash the old row is deleted and this one inserted, so repeated syncs of a
            // message keep one row, and a local unsynchronised row with that uuid becomes a
            // synchronised one.
            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            return null;
        });
    }

    /**
     * Add a new stream publication entry, from user input
     * @param streamId the stream id
     * @param message the message text
     */
    public static void addStreamMessageSentFromUser(String streamId, String message, StreamType streamType, String origUUID, boolean anonymous) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "addStreamMessageSentFromUser", db -> {
            ContentValues cv = new ContentValues();

            // The author is the current attendee, so the top-level loader shows this message to
            // its writer even when it is later hidden.
            cv.put(SessionLiveStreamMessages.COL_ATTENDEE_SERIAL, AttendeeApi.getInstance().getCurrentAttendeeId());
            cv.put(SessionLiveStreamMessages.COL_STREAM_ID, streamId);
            cv.put(SessionLiveStreamMessages.COL_STREAM_TYPE, streamType.shortName);
            cv.put(SessionLiveStreamMessages.COL_MESSAGE, message);
            // Stored as unsynced so getUnSynchronisedStreamMessagesByStreamId picks it up. The
            // timestamp is the current time, in the same format as synced messages.
            cv.put(SessionLiveStreamMessages.COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
            cv.put(SessionLiveStreamMessages.COL_SYNCHRONISED, 0);
            cv.put(SessionLiveStreamMessages.COL_PID, getEventCode());
            // A random UUID identifies the message; a synced row arriving with the same uuid would
            // replace it through the UNIQUE constraint.
            cv.put(SessionLiveStreamMessages.COL_UUID, UUID.randomUUID().toString());
            cv.put(SessionLiveStreamMessages.COL_ORIG_UUID, origUUID);
            cv.put(SessionLiveStreamMessages.COL_ANONYMOUS, anonymous ? 1 : 0);
            // Status and visible are left out, so the row starts unmoderated and visible.
            db.insert(TABLE_NAME, null, cv);

            return null;
        });
    }

    /**
     * Sets a set of stream messages to synchronised
     * @param messageIds the ids of the messages to update
     */
    public static void setSynchronised(List<Integer> messageIds) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "setSynchronised", db -> {
            ContentValues cv = new ContentValues();
            cv.put(SessionLiveStreamMessages.COL_SYNCHRONISED, 1);
            // The ids are written into the SQL text as a comma-joined IN list, e.g. [4, 8] becomes
            // "_id IN (4,8)"; only the event code is bound.
            String whereClause = COL_ID + " IN (" + TextUtils.join(",", messageIds) + ") AND " + SessionLiveStreamMessages.COL_PID + " = ?";
            String[] values = {getEventCode()};
            db.update(TABLE_NAME, cv, whereClause, values);
            return null;
        });
    }


    // PRIVATE METHODS //

    private static String getEventCode() {
        // pid
        String pid = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // Null or empty event codes become "", so the result is never null when bound as a
        // selection argument or stored in pid.
        if (TextUtils.isEmpty(pid))
            pid = "";
        return pid;
    }

}
