package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.selbero.azimov.model.Meeting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The user's meetings, kept in the user database's meeting table.
 */
public class MeetingsApi implements AppComponent {

    /** Read on the disk thread: the sign-in's syncs ask on the UI thread while they write the user database. */
    public Future<List<Meeting>> getMeetings() {
        return ThreadManager.disk().getExecutor().submit(this::readMeetings);
    }

    private List<Meeting> readMeetings() {
        final List<Meeting> meetings = new ArrayList<>();
        if (Meeting.getDb() == null) {
            return meetings;
        }
        try (Cursor c = Meeting.getDb().query(Meeting.TABLE_NAME, null, null, null, null, null,
                Meeting.Column.start_time.name())) {
            while (c.moveToNext()) {
                meetings.add(new Meeting(c));
            }
        }
        return meetings;
    }
}
