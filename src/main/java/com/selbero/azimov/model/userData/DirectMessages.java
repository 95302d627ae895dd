/*
 * Stores one-to-one chat messages in a local table, and every query filters on the current event
 * code held in the pid column. Conversation threads and the grouped inbox are served through
 * SqlCursorLoader; other reads and all writes go through UserDatabaseSyncAccess.withSafeDb, which
 * is passed a default result where one is returned. Messages the user writes start with
 * synchronised=0. getUnSynchronisedDirectMessages picks them up and setSynchronised flips them to
 * 1 by _id. Server copies arrive through addDirectMessageFromSync already marked synchronised and
 * are matched to local rows by uuid.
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
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.List;
import java.util.UUID;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DirectMessages extends UserDataBase {

    private static final String TAG = "DirectMessages";
    public static final String TABLE_NAME = "DirectMessages";

    public static final String COL_ID = "_id";
    public static final String COL_OTHER_ATTENDEE_SERIAL = "other_attendee_serial";
    public static final String COL_SENT = "sent";
    public static final String COL_MESSAGE = "message";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_PID = "pid";
    public static final String COL_READ = "read";
    public static final String COL_UUID = "uuid";

    /**
     * uuid is UNIQUE, so an insert with CONFLICT_REPLACE replaces a row with the same uuid.
     * timestamp falls back to CURRENT_TIMESTAMP, which is the only time a user-written message
     * gets, since addDirectMessageSentFromUser sets none. read and synchronised start at 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_OTHER_ATTENDEE_SERIAL + " INTEGER, "
            + COL_SENT + " INTEGER, "
            + COL_PID + " TEXT, "
            + COL_MESSAGE + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
            + COL_READ + " INTEGER DEFAULT(0), "
            + COL_UUID + " TEXT UNIQUE "
            + " );";

    /**
     * Returns one conversation for the current event, oldest first; the sent column tells outgoing
     * rows (1) from incoming ones (0).
     */
    public static SqlCursorLoader getDirectMessagesByAttendee(Context context, long attendeeSerial) {
        final String[] cols = {COL_ID, COL_OTHER_ATTENDEE_SERIAL, COL_SENT, COL_MESSAGE, COL_TIMESTAMP, COL_SYNCHRONISED};
        final String sel = COL_OTHER_ATTENDEE_SERIAL + "=? AND " + COL_PID + "=?";
        final String[] selArgs = {Long.toString(attendeeSerial), getEventCode()};
        return new SqlCursorLoader(context, getDb(), TABLE_NAME, cols, sel, selArgs, COL_TIMESTAMP + " ASC");
    }

    public static SqlCursorLoader getDirectMessagesInbox(Context context) {

        SqlQuery query = new SqlQuery();
        // Gives one row per other attendee. The correlated subquery returns its first row, and
        // ORDER BY timestamp DESC makes that the newest message. sum(read) counts read rows, so
        // unread = count(*) - sum(read); for example, 3 messages with 2 read give 3 and 2, so 1
        // unread. Conversations are sorted by their newest timestamp.
        query.sqlAppend("SELECT _id,other_attendee_serial,(SELECT message FROM DirectMessages last_message "
                + " WHERE last_message.other_attendee_serial = inbox.other_attendee_serial AND pid=? "

                // get the most recent message for the other_attendee_serial conversation
                + "ORDER BY timestamp DESC), count(*), sum(read), max(timestamp) as timestamp FROM DirectMessages inbox WHERE pid=? "
                + "GROUP BY other_attendee_serial ORDER BY timestamp DESC");

        // Both placeholders take the event code: the first is in the subquery, the second in the
        // outer WHERE.
        return new SqlCursorLoader(context, getDb(), query.getSql(), new String[]{getEventCode(), getEventCode()});
    }

    public static Cursor getUnSynchronisedDirectMessages() {

        final String[] cols = {COL_ID, COL_OTHER_ATTENDEE_SERIAL, COL_SENT, COL_MESSAGE, COL_TIMESTAMP, COL_UUID};
        final String sel = COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0";
        final String[] selArgs = {getEventCode()};

        // The default is an empty MatrixCursor with no columns. Whichever cursor is returned, the
        // caller must close it.
        return UserDatabaseSyncAccess.withSafeDb("DirectMessages","getUnSynchronisedDirectMessages", new MatrixCursor(new String[]{}),(db)->
                db.query(TABLE_NAME, cols, sel, selArgs, null, null, null)
        );


    }

    /**
     * Adds a message to the DirectMessage database by reading in the values from the API
     */
    public static boolean addDirectMessageFromSync(int otherSerial, boolean sent, String message, String datetime, String uuid) {


        // A message already stored locally under the same uuid is updated in place with the
        // server copy, which also marks it synchronised and keeps its id and read flag.
        return UserDatabaseSyncAccess.withSafeDb("DirectMessages","addDirectMessageFromSync", false,(db)-> {

            ContentValues values = new ContentValues();

            Long result;

            values.put(COL_OTHER_ATTENDEE_SERIAL, otherSerial);
            // The boolean is stored by SQLite as 1 or 0. Outgoing messages are also marked read,
            // which keeps them out of any unread total.
            values.put(COL_SENT, sent);
            if (sent) {
                values.put(COL_READ, 1);
            }
            values.put(COL_MESSAGE, message);
            // The server's ISO 8601 text is parsed and written back as a UTC ISO string, so synced
            // rows share one timestamp form.
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601(datetime)));
            values.put(COL_SYNCHRONISED, 1);
            values.put(COL_PID, getEventCode());
            values.put(COL_UUID, uuid);

            // A null uuid skips the update and goes straight to the insert.
            if (uuid != null && db.update(TABLE_NAME, values, COL_UUID + " = ?", new String[]{uuid}) > 0) {
                return true;
            }

            // With CONFLICT_REPLACE, a clash on the unique uuid replaces the old row instead of
            // failing; -1 signals that the insert did not happen.
            result = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (result == -1) {
                return false;
            }

            return true;
        });
    }


    public static void addDirectMessageSentFromUser(int otherAttendeeSerial, String message) {

        UserDatabaseSyncAccess.withSafeDb("DirectMessages","addDirectMessageSentFromUser",(db) -> {
            ContentValues values = new ContentValues();
            values.put(COL_OTHER_ATTENDEE_SERIAL, otherAttendeeSerial);
            values.put(COL_SENT, 1);
            values.put(COL_MESSAGE, message);
            values.put(COL_SYNCHRONISED, 0);
            values.put(COL_READ, 1);
            values.put(COL_PID, getEventCode());

            // A locally generated uuid lets a server copy that carries the same uuid update this
            // row through addDirectMessageFromSync, rather than add a second one.
            String uuid = UUID.randomUUID().toString();
            values.put(COL_UUID, uuid);

            db.insert(TABLE_NAME, null, values);
            return null;
        });

    }


    public static void setSynchronised(List<Integer> _ids) {

        UserDatabaseSyncAccess.withSafeDb("DirectMessages","setSynchronised", (db) -> {

            ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED, 1);

            // The ids are joined as bare numbers into the IN list. The pid condition keeps the
            // update inside the current event.
            db.update(TABLE_NAME, values, COL_ID + " IN (" + TextUtils.join(",", _ids) + ") AND " + COL_PID + " = ?", new String[]{getEventCode()});

            return null;
        });
    }

    /**
     * Marks messages from the other attendee as read
     */
    public static void flagAsRead(int otherAttendeeSerial) {

        UserDatabaseSyncAccess.withSafeDb("DirectMessages","flagAsRead", (db) -> {
            ContentValues values = new ContentValues();
            values.put(COL_READ, 1);
            // Marks every message in the conversation as read, in both directions, for the current
            // event.
            db.update(TABLE_NAME, values, COL_OTHER_ATTENDEE_SERIAL + " =? AND " + COL_PID + " = ?", new String[]{Integer.toString(otherAttendeeSerial), getEventCode()});
            return null;
        });
    }

    public static int getUnreadDirectMessagesCount() {

        return UserDatabaseSyncAccess.withSafeDb("DirectMessages", "getUnreadDirectMessagesCount",
                0, (db) -> {
                    // Counts only incoming (sent=0) unread rows. The count is the cursor's row
                    // count, and the cursor is closed before returning.
                    Cursor c = db.query(TABLE_NAME, new String[]{COL_ID},
                            COL_PID + " = ? AND " + COL_READ + "=0 AND " + COL_SENT + "=0", new String[]{getEventCode()}, null, null, null);
                    int count = c.getCount();
                    c.close();
                    return count;
                });
    }

    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A null or empty code becomes "", so no selection argument is ever null.
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }

}
