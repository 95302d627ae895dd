/*
 * Loads one meeting's attendee rows into an in-memory list on first use, lets callers add to that
 * list, and writes the whole list back on saveAttendees. Additions live only in memory until
 * saveAttendees runs. The list is cached per instance, so rows that change in the database after
 * the first read are not seen here. Both reads and writes go through
 * UserDatabaseSyncAccess.withSafeDb with the table name and an operation label.
 */
package com.selbero.azimov.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.MeetingAttendee;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendees of one meeting, kept in the user database's meeting_attendee table.
 */
public class MeetingAttendeeController {

    public static final String TABLE_NAME = "meeting_attendee";

    /**
     * The composite primary key allows one row per attendee per meeting; saveAttendees relies on
     * it together with CONFLICT_REPLACE.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "meeting_serial TEXT NOT NULL, "
            + "attendee_serial INTEGER NOT NULL, "
            + "status TEXT, "
            + "PRIMARY KEY (meeting_serial, attendee_serial))";

    private final String mMeetingSerial;
    private List<MeetingAttendee> mAttendees;

    public MeetingAttendeeController(String meetingSerial) {
        mMeetingSerial = meetingSerial;
    }

    /** The meeting's attendees, read from the database the first time. */
    public List<MeetingAttendee> getAttendees() {
        // mAttendees stays null until the first call; after that every call returns the same
        // mutable list, so addAttendee's changes show in later getAttendees and hasAttendees
        // calls.
        if (mAttendees == null) {
            mAttendees = UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getAttendees", new ArrayList<>(), (db) -> {
                final List<MeetingAttendee> attendees = new ArrayList<>();
                try (Cursor c = db.query(TABLE_NAME, new String[]{"attendee_serial", "status"},
                        "meeting_serial = ?", new String[]{mMeetingSerial}, null, null, null)) {
                    while (c.moveToNext()) {
                        // Column indexes 0 and 1 follow the projection order, attendee_serial then
                        // status.
                        attendees.add(new MeetingAttendee(c.getLong(0), c.getString(1)));
                    }
                }
                return attendees;
            });
        }
        return mAttendees;
    }

    public boolean hasAttendees() {
        return !getAttendees().isEmpty();
    }

    public void addAttendee(MeetingAttendee attendee) {
        getAttendees().add(attendee);
    }

    /** Writes the meeting's attendees over what the database held for it. */
    public void saveAttendees() {
        // The write works on a copy taken before the database call, so attendees added to the
        // cached list meanwhile are not in this write.
        final List<MeetingAttendee> attendees = new ArrayList<>(getAttendees());
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "saveAttendees", (db) -> {
            // Deleting all of the meeting's rows first makes the table match the list, so rows
            // missing from the list are dropped and an empty list clears the meeting.
            db.delete(TABLE_NAME, "meeting_serial = ?", new String[]{mMeetingSerial});
            for (MeetingAttendee attendee : attendees) {
                final ContentValues values = new ContentValues();
                values.put("meeting_serial", mMeetingSerial);
                values.put("attendee_serial", attendee.getAttendeeSerial());
                values.put("status", attendee.getStatus());
                // If the list holds the same attendee serial twice, the later entry replaces the
                // earlier row instead of failing on the primary key.
                db.insertWithOnConflict(TABLE_NAME, null, values, net.zetetic.database.sqlcipher.SQLiteDatabase.CONFLICT_REPLACE);
            }
            return null;
        });
    }
}
