/*
 * Lists each session that has at least one active live poll in the user database, by name.
 * Clicking a row opens the session at that position.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.widget.ArrayAdapter;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions that have live polls (/sessions_with_polls), from the polls kept in the user
 * database; a session opens its details, where its polls are.
 */
public class EventsWithPollList_Fragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        final List<Event> events = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // The distinct query lists a session with several active polls only once;
        // try-with-resources closes the cursor.
        try (Cursor c = UserData.getInstance().getdb().query(true, SessionLivePolls.TABLE_NAME,
                new String[]{SessionLivePolls.COL_SESSION_ID}, SessionLivePolls.COL_ACTIVE + " = 1",
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                final long serial = MathUtil.parseLong(c.getString(0), -1L);
                final Event event = new Event(serial);
                // Ids that fail to parse, or sessions missing from the event data, are skipped.
                // This keeps events and names parallel, so a list position indexes both.
                if (serial != -1 && event.exist()) {
                    events.add(event);
                    names.add(event.name());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        getListView().setOnItemClickListener((parent, view, position, id) ->
                ReplaceInfoUtil.post(new Nav(events.get(position))));
    }
}
