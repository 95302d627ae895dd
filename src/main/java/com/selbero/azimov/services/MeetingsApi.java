package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.selbero.azimov.model.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's meetings, kept in the user database's meeting table.
 */
public class MeetingsApi implements AppComponent {

    public List<Meeting> getMeetings() {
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
