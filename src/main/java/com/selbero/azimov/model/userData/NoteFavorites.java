/*
 * Keeps the user's notes and ratings on data objects in a local SQLite table, scoped to the
 * current app's event code through the pid column, and serves them back as single notes, serial
 * lists, cursors, counts and an email export. UI edits go through saveEditedNote, which inserts or
 * updates the row, clears its synchronised flag and posts OnNoteChanged. addNoteFromSync writes
 * incoming rows already flagged as synchronised. getUnSynchronised and setSynchronised form the
 * outgoing side: rows read out are later flagged by _id. Every note-table query filters on
 * getEventCode(), so rows of other events stay stored but unseen here.
 */
package com.selbero.azimov.model.userData;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * User data for note favourites (notes and ratings attached to data objects).
 * <p/>
 */
public class NoteFavorites extends UserDataBase {
    private static final String TAG = "NoteFavorites";
    public static final String TABLE_NAME = "NoteFavorites";
    public static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    public static final String COL_TYPE = "type";
    public static final String COL_TEXT = "note";
    public static final String COL_RATING = "rating";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_SYNCHRONISED = "synchronised";

    /**
     * Nothing in the schema makes (pid, type, serial) unique; both write paths call loadNote first
     * and update instead of inserting when a row exists. On insert the defaults give the current
     * timestamp, active = 1 and synchronised = 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SERIAL + " INTEGER, "
            + COL_PID + " TEXT, "
            + COL_TYPE + " TEXT, "
            + COL_TEXT + " TEXT, "
            + COL_RATING + " FLOAT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0)"
            + " );";

    /**
     * Save or updates a favourite note
     *
     * @param type      the object type (ex. attendee)
     * @param serial    the object identifiers
     * @param noteText  the note
     * @param rating    the rating
     */
    public static void saveEditedNote(final String type, final long serial, final String noteText,
                                      final float rating) {
        UserDatabaseSyncAccess.withSafeDb(TAG, "saveEditedNote", input -> {
            // A null note becomes "" and whitespace is trimmed, so a note of only spaces is stored
            // as empty text.
            final String note_str = noteText != null ? noteText.trim() : "";
            Note note = loadNote(type, serial);
            if (note == null) {
                // new note being created
                if (TextUtils.isEmpty(note_str) && !(rating > 0)) {
                    return null;
                }
                ContentValues nv = new ContentValues();
                nv.put(COL_TYPE, type);
                nv.put(COL_SERIAL, serial);
                nv.put(COL_PID, getEventCode());
                nv.put(COL_TEXT, note_str);
                nv.put(COL_RATING, rating);
                nv.put(COL_ACTIVE, 1);
                try {
                    // Timestamp and synchronised are left to the column defaults, so a freshly
                    // inserted note counts as unsynchronised.
                    input.insert(TABLE_NAME, null, nv);
                } catch (SQLException e) {
                    Log.d(TAG, "saveEditedNote: " + e.getMessage());
                    return null;
                }
            } else {
                ContentValues nv = new ContentValues();
                nv.put(COL_TEXT, note_str);
                nv.put(COL_RATING, rating);
                // Resetting synchronised to 0 makes the edit show up again in getUnSynchronised,
                // even if the row was synchronised before.
                nv.put(COL_SYNCHRONISED, 0);
                // The timestamp is set by hand because the column default applies only on insert.
                nv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
                // Forcing active back to 1 revives a row that a sync had marked inactive.
                nv.put(COL_ACTIVE, 1);
                try {
                    // The where clause matches the one loadNote used, so the row found there is
                    // the row updated here.
                    final int updateStatus = input.update(TABLE_NAME, nv, "pid = ? AND " + COL_TYPE + " IS ? AND " + COL_SERIAL + " = ?", new String[]{getEventCode(), type, String.valueOf(serial)});
                    Log.d(TAG, "Update status " + updateStatus);
                } catch (IllegalStateException | SQLException e) {
                    Log.d(TAG, "saveEditedNote: " + e.getMessage());
                    return null;
                }
            }
            // Reached only when the insert or update did not throw; both catch blocks return
            // first, so listeners hear only of writes that went through.
            BusProvider.post(new NoteFavorites.OnNoteChanged());
            return null;
        });
    }

    /**
     * Saves a note from a sync
     * @param type      item type
     * @param serial    item serial
     * @param noteText  note text
     * @param active    1 if active
     * @param timestamp  the time stamp
     */
    public static void addNoteFromSync(final String type, final long serial, final String noteText, final int active, final String timestamp) {
        UserDatabaseSyncAccess.withSafeDb(TAG, "addNoteFromSync", input -> {
            ContentValues nv = new ContentValues();
            // Incoming rows are flagged synchronised so getUnSynchronised does not send them back.
            nv.put(COL_SYNCHRONISED, 1);
            nv.put(COL_ACTIVE, active);
            nv.put(COL_TEXT, noteText);
            if (timestamp == null) {
                // no timestamp given, the current time is used
                nv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
            } else {
                // The incoming ISO 8601 string is parsed and re-formatted into the same UTC string
                // local edits store.
                Date date = DateUtil.datetimeFromIso8601(timestamp);
                nv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(date));
            }

            // The rating column is never set here; an inserted sync row has a null rating and an
            // updated row keeps its old rating.
            if (loadNote(type, serial) == null) {
                nv.put(COL_TYPE, type);
                nv.put(COL_SERIAL, serial);
                nv.put(COL_PID, getEventCode());
                input.insert(TABLE_NAME, null, nv);
            } else {
                String[] whereArgs = new String[]{type, Long.toString(serial), getEventCode()};
                // The whereArgs order follows the placeholders: type, serial, then pid.
                input.update(TABLE_NAME, nv, COL_TYPE + " = ? AND " + COL_SERIAL + " = ? AND pid = ?", whereArgs);
            }
            return null;
        });
    }

    /**
     * Loads a note for a dataObject
     *
     * @param type   the object type (attendee, event, etc.)
     * @param serial the serial
     * @return the note or null if not found
     */
    public static Note loadNote(final String type, final long serial) {
        // Only the first matching row is read; if none matches, or the cursor is null, the result
        // is null.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "loadNote", null, input -> {
            Cursor c = input.query(TABLE_NAME,
                    new String[]{COL_TEXT, COL_RATING, COL_TIMESTAMP},
                    "pid = ? AND " + COL_TYPE + " IS ? AND " + COL_SERIAL + " = ?", new String[]{getEventCode(), type, String.valueOf(serial)}, null, null, null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        Note note = new Note();
                        note.type = type;
                        note.serial = serial;
                        note.text = c.getString(c.getColumnIndexOrThrow(COL_TEXT));
                        note.rating = c.getFloat(c.getColumnIndexOrThrow(COL_RATING));
                        // The stored timestamp string is turned back into a Date through DateUtil.
                        note.date = DateUtil.datetime_from_utc(c.getString(c.getColumnIndexOrThrow(COL_TIMESTAMP)));
                        return note;
                    }
                }
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        });
    }

    /**
     * Gets all favorite/noted events
     *
     * @param context       needed for retrieving the cursor
     * @param projection    projection
     * @return  the cursor loader
     */
    public static SqlCursorLoader getEventsNotesByDateCursorLoader(Context context, String[] projection) {
        // The CSV of active event-note serials is split into a list; for example "12,40" gives
        // ["12", "40"], and an empty CSV gives an empty list.
        return Event.getEventsFromSerialsAndTypeOrderByDateCursorLoader(context,
                Arrays.asList(TextUtils.split(getActiveNotesSerialCSV("event"), ",")), projection);
    }

    /**
     * Gets all favorite/noted indexes
     *
     * @param context       needed for retrieving the cursor
     * @param projection    projection
     * @return  the cursor loader
     */
    public static SqlCursorLoader getIndexesNotesCursorLoader(Context context, String[] projection) {
        // Notes of type event_type are passed to IndexFavorites as a serial CSV.
        return IndexFavorites.getIndexesCursorLoader(context, getActiveNotesSerialCSV("event_type"), projection);
    }

    /**
     * Gets all favorite/noted attendees
     *
     * @param context    needed for retrieving the cursor
     * @param projection projection
     * @return  the cursor loader
     */
    public static SqlCursorLoader getAttendeesNotesCursorLoader(Context context, String[] projection) {
        return Attendee.getAttendeesCursorLoader(context, getActiveNotesSerialCSV("attendee"), projection);
    }

    /**
     * Gets all favorite/noted venues
     *
     * @param context       needed for retrieving the cursor
     * @param projection    projection
     * @return  the cursor loader
     */
    public static SqlCursorLoader getVenuesNotesCursorLoader(Context context, String[] projection) {
        return VenueFavorites.getVenuesForTypesCursorLoader(context, getActiveNotesSerialCSV("venue"), projection);
    }

    /**
     * Gets the serial csv of all active notes
     *
     * @param type  the note type
     * @return  the serial csv of all active notes
     */
    public static String getActiveNotesSerialCSV(final String type) {
        // A row counts when it is active, of the given type, in the current event, and has
        // non-empty text or a positive rating; text "" with rating 3.5 counts, text "" with rating
        // 0 does not.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getActiveNotesSerialCSV", "", input -> {
            StringBuilder activeNoteSerialCSV = new StringBuilder();
            Cursor c = input.query(TABLE_NAME,
                    new String[]{COL_SERIAL},
                    COL_PID + " = ? AND " + COL_ACTIVE + " = 1 AND " + COL_TYPE + " IS ? AND ( length(" + COL_TEXT + ")>0 OR ( "
                            + COL_RATING + ">0 AND length(" + COL_RATING + ")>0 ) )",
                    new String[]{getEventCode(), type},
                    null, null, null);
            // Serials are joined with a comma only between items, so serials 5 and 9 give "5,9"
            // and no rows give "".
            while (c.moveToNext()) {
                if (activeNoteSerialCSV.length() != 0) {
                    activeNoteSerialCSV.append(",");
                }
                activeNoteSerialCSV.append(c.getString(0));
            }
            c.close();
            return activeNoteSerialCSV.toString();
        });
    }

    /**
     * Gets a note cursor
     *
     * @param context               needed to retrieve the cursor
     * @param includeEmptyNotes     empty notes are included
     * @param unsynchronisedOnly    only unsynchronised notes are included
     * @return  the note cursor
     */
    public static Cursor getNotesCursor(Context context, boolean includeEmptyNotes, boolean unsynchronisedOnly) {
        // Needs both the user database and the schedule database, which is used to check that
        // noted objects still exist there.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getNotesCursor",  new MatrixCursor(new String[]{}), db -> {
            SqliteDB scheduleDB = Database.getDB();
            if (scheduleDB == null) {
                Log.d(TAG, "getNotesCursor aborted since schedule database is not open");
                return new MatrixCursor(new String[]{});
            }
            Cursor noteCursor;
            // The filter starts with " AND" so it can be appended both to the where clauses below
            // and to every UNION branch, keeping the final rows under the same active, event-code,
            // emptiness and sync rules.
            String query = " AND active =1 AND pid = '" + getEventCode()+"' ";
            if (!includeEmptyNotes) {
                query += " AND  ( length(" + COL_TEXT + ")>0 OR ( " + COL_RATING + ">0 AND length(" + COL_RATING + ")>0 ) ) ";
            }
            if (unsynchronisedOnly) {
                query += " AND " + COL_SYNCHRONISED + " = 0";
            }
            String noteEvents;
            noteEvents = "";

            // Event notes are kept only when the schedule event table has a row with that serial;
            // one branch is added per matching event row.
            noteCursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, COL_TYPE + " IS ? " + query, new String[]{"event"}, null, null, null);
            while (noteCursor.moveToNext()) {
                long serial = noteCursor.getLong(noteCursor.getColumnIndexOrThrow(COL_SERIAL));
                Cursor event = scheduleDB.select("event", new String[]{}, "serial = ? ", new String[]{String.valueOf(serial)}, null, null, null);
                while (event.moveToNext()) {
                    if (TextUtils.isEmpty(noteEvents)) {
                        noteEvents = noteEvents + "SELECT";
                    } else {
                        noteEvents = noteEvents + " UNION SELECT";
                    }
                    // The two constant columns give event branches the same column count as
                    // event_type branches, which the UNION needs.
                    noteEvents = noteEvents + " *,  '' AS event_type_category, '' AS catOrder FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'event' AND " + COL_SERIAL + " = " + serial + query;
                }
                event.close();
            }
            noteCursor.close();

            // Event type notes get their category name and sort order from the schedule database
            // through getEventTypeUnionQuery.
            noteCursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, COL_TYPE + " IS ?" + query, new String[]{"event_type"}, null, null, null);
            while (noteCursor.moveToNext()) {
                long serial = noteCursor.getLong(noteCursor.getColumnIndexOrThrow(COL_SERIAL));
                noteEvents = getEventTypeUnionQuery(scheduleDB, noteEvents, query, serial);
            }
            noteCursor.close();

            // Attendee notes are added without a schedule-database check, one branch per serial.
            noteCursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, COL_TYPE + " IS ?" + query, new String[]{"attendee"}, null, null, null);
            while (noteCursor.moveToNext()) {
                long serial = noteCursor.getLong(noteCursor.getColumnIndexOrThrow(COL_SERIAL));
                if (TextUtils.isEmpty(noteEvents)) {
                    noteEvents = noteEvents + "SELECT";
                } else {
                    noteEvents = noteEvents + " UNION SELECT";
                }
                noteEvents = noteEvents + " *,  '' AS event_type_category, '' AS catOrder FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'attendee' AND " + COL_SERIAL + " = " + serial + query;
            }
            noteCursor.close();

            noteCursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, COL_TYPE + " IS ?" + query, new String[]{"venue"}, null, null, null);
            while (noteCursor.moveToNext()) {
                long serial = noteCursor.getLong(noteCursor.getColumnIndexOrThrow(COL_SERIAL));
                // Venue notes are kept only when the schedule venue table has a row with that
                // serial.
                Cursor venue = scheduleDB.select("venue", new String[]{"original_serial"}, "serial = ? ", new String[]{String.valueOf(serial)}, null, null, null);
                while (venue.moveToNext()) {
                    if (TextUtils.isEmpty(noteEvents)) {
                        noteEvents = noteEvents + "SELECT";
                    } else {
                        noteEvents = noteEvents + " UNION SELECT";
                    }
                    // This branch also adds two constant columns so its column count matches the
                    // other branches.
                    noteEvents = noteEvents + " *, '' AS venue_category, '' AS catOrder FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'venue' AND " + COL_SERIAL + " = " + serial + query;
                }
                venue.close();
            }
            noteCursor.close();

            if (TextUtils.isEmpty(noteEvents)) {
                // With no branch, a query that returns no rows still yields a cursor with the
                // table's columns.
                noteEvents = "SELECT * FROM " + TABLE_NAME + " WHERE 1 = 0";
            } else {
                // Rows sort by type, then catOrder, then rating ascending; only the timestamp is
                // descending.
                noteEvents = noteEvents + " ORDER BY " + COL_TYPE + ", catOrder, " + COL_RATING + ", " + COL_TIMESTAMP + " DESC";
            }
            noteCursor = db.rawQuery(noteEvents, null);
            return noteCursor;
        });
    }

    /**
     * Gets an union query for event types
     *
     * @param db    the schedule database
     * @param noteEvents    the original query
     * @param query the lookup query
     * @param serial    the serial to use
     * @return  the new query
     */
    private static String getEventTypeUnionQuery(SqliteDB db, String noteEvents, String query, long serial) {
        // The LEFT JOINs keep an event type that has no category link, giving a null name and
        // order, later turned into "".
        String cat_query = "SELECT  c.name AS event_type_category, c.sort_order AS sort FROM event_type AS t LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category WHERE t.serial = " + serial;
        Cursor cursor = db.query(cat_query);
        // Only the first category row is used; when the event type is missing from the schedule,
        // no branch is added and the note is left out.
        if (cursor.moveToFirst()) {
            String item_category = cursor.getString(cursor.getColumnIndexOrThrow("event_type_category"));
            String item_order = cursor.getString(cursor.getColumnIndexOrThrow("sort"));
            cursor.close();
            item_category = TextUtils.isEmpty(item_category) ? "" : item_category;
            item_order = TextUtils.isEmpty(item_order) ? "" : item_order;
            if (TextUtils.isEmpty(noteEvents)) {
                noteEvents = noteEvents + "SELECT";
            } else {
                noteEvents = noteEvents + " UNION SELECT";
            }
            // The category name is escaped with sqlEscapeString before being inlined as a literal,
            // and the sort order becomes the catOrder column.
            noteEvents = noteEvents + " *, " + DatabaseUtils.sqlEscapeString(item_category) + " AS event_type_category, '" + item_order + "' AS catOrder FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'event_type' AND " + COL_SERIAL + " = " + serial + query;
        }
        cursor.close();
        return noteEvents;
    }

    /**
     * Gets the total number of notes in this app
     *
     * @return total number of notes in this app
     */
    public static int getNbNotes() {
        // Counts active notes of the current event that have text or a positive rating and whose
        // object DataObjectUtil reports as existing.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getNbNotes",  0, input -> {
            int nb_notes = 0;
            Cursor c = input.rawQuery("SELECT " + COL_TYPE + "," + COL_SERIAL + " FROM " + TABLE_NAME + " WHERE pid = ? AND active = 1 AND ( LENGTH(" + COL_TEXT + ")>0 OR ( " + COL_RATING + ">0 AND LENGTH(" + COL_RATING + ")>0 ) )",
                    new String[]{getEventCode()});
            while (c.moveToNext()) {
                String type = c.getString(0);
                long serial = c.getLong(1);
                DataObject obj = DataObjectUtil.getObject(type, serial);
                if (obj.exist()) {
                    nb_notes++;
                }
            }
            c.close();
            return nb_notes;
        });
    }

    /**
     * Loads and exports all notes in this app
     *
     * @param context the activity used to send the notes
     */
    public static void exportAllNotes(Activity context) {
        // Uses the notes cursor with empty notes left out and no sync filter, so every exported
        // note has text or a rating.
        Cursor notesCursor = getNotesCursor(context, false, false);
        // The array is sized from the cursor count, so each row fills one slot.
        Note[] notes = new Note[notesCursor.getCount()];
        int idx = 0;
        while (notesCursor.moveToNext()) {
            Note n = new Note();
            n.type = notesCursor.getString(notesCursor.getColumnIndexOrThrow(COL_TYPE));
            // The serial is read with getLong, as the column and Note.serial hold longs.
            n.serial = notesCursor.getLong(notesCursor.getColumnIndexOrThrow(COL_SERIAL));
            n.rating = notesCursor.getFloat(notesCursor.getColumnIndexOrThrow(COL_RATING));
            n.text = notesCursor.getString(notesCursor.getColumnIndexOrThrow(COL_TEXT));
            notes[idx++] = n;
        }
        notesCursor.close();
        exportNotes(context, notes);
    }

    /**
     * Exports the list of notes via email
     *
     * @param context the activity used to send the mail
     * @param notes   the notes to export
     */
    public static void exportNotes(Activity context, Note... notes) {

        // With no activity, no mail is built or sent.
        if (context == null) {
            return;
        }

        // The subject is the localized export prefix, a space, then the app name.
        String subject = context.getString(R.string.export_note_subject) + " " + context.getString(R.string.app_name);

        StringBuilder mailBody = new StringBuilder();

        for (Note note : notes) {
            // Each note adds its object's name, a date line for events, the rating only if above 0
            // (a float, e.g. 4.0), the text only if non-empty, then a blank line.
            DataObject dataobject = DataObjectUtil.getObject(note.type, note.serial);
            mailBody.append(dataobject.name()).append("\n");
            if (dataobject instanceof Event) {
                mailBody.append(((Event) dataobject).getDateTimeString()).append("\n");
            }
            if (note.rating > 0) {
                mailBody.append(context.getString(R.string.export_note_body_my_rating)).append(" ").append(note.rating).append("\n");
            }
            if (!TextUtils.isEmpty(note.text)) {
                mailBody.append(context.getString(R.string.export_note_body_my_notes)).append(" ").append(note.text).append("\n");
            }
            mailBody.append("\n");
        }


        // The assembled subject and body are handed to Util.email with the activity.
        Util.email(context, null, subject, mailBody.toString(), null, null);

    }

    /**
     * Gets the un synchronised entries
     *
     * @return  the un synchronised entries
     */
    public static Cursor getUnSynchronised() {
        // _id is returned so the caller can pass the sent rows to setSynchronised; inactive rows
        // are included so deactivations are sent too, and rating is not among the selected
        // columns.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getUnSynchronised",  new MatrixCursor(new String[]{}), input ->
                input.query(TABLE_NAME, new String[]{
                                COL_ID, COL_TYPE, COL_SERIAL, COL_TEXT, COL_TIMESTAMP, COL_ACTIVE
                        },
                        COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0", new String[]{getEventCode()},
                        null, null, null));

    }

    /**
     * Sets entries to synchronized
     *
     * @param ids   the ids to set to synchronized
     */
    public static void setSynchronised(final List<Integer> ids) {
        UserDatabaseSyncAccess.withSafeDb(TAG, "setSynchronised", input -> {
            ContentValues nv = new ContentValues();
            nv.put(COL_SYNCHRONISED, 1);
            // The ids are joined into an IN list; for example [3, 7] gives "_id IN (3,7) AND pid =
            // ?", limited to the current event.
            input.update(TABLE_NAME, nv,
                    COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + COL_PID + " = ?",
                    new String[]{getEventCode()});
            return null;
        });
    }

    /**
     * Gets the event code
     *
     * @return the event code
     */
    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A null or empty event code becomes "", so the selection argument is never null.
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }

    /**
     * Holds a single note
     */
    public static class Note {
        /**
         * Defaults stand for a note with no type, serial -1, empty text, no rating and no date.
         */
        public String type = "";
        public long serial = -1;
        public String text = "";
        public float rating = 0;
        public Date date;

        @Override
        public String toString() {
            // Shows type, serial, UTC date and at most the first 15 characters of the text; a
            // 40-character note shows only its first 15.
            return type + " " + serial + " " + DateUtil.getDatetimeAsUtcIsoString(date) + " " + text.substring(0, Math.min(text.length(), 15));
        }
    }

    /**
     * Represent a notification that the user changed a note
     */
    public static class OnNoteChanged {
    }
}
