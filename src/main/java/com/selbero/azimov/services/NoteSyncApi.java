/*
 * syncNotes gathers every unsynchronised row into a JSON array while remembering their ids, posts
 * them as a notes array, and only after a successful answer marks those ids synchronised and
 * stores each note the server returns. It sends nothing when the endpoint is off, nobody is logged
 * in, or reading any row fails. An empty array is still posted, so the server's notes can arrive.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the user's notes with the note service (v1/note/sync): posts the notes not yet sent
 * (inactive ones too, so deletions reach the server), marks them sent, and keeps the notes the
 * server answers with.
 */
public class NoteSyncApi implements AppComponent {

    private static final String TAG = "NoteSyncApi";

    public void syncNotes() {
        if (!EbApiEndpoint.note_sync.isEnabled() || !AttendeeApi.getInstance().isLoggedIn()) {
            return;
        }
        // Filled row by row in the same order as notes, so the ids marked later match what was
        // posted.
        final List<Integer> ids = new ArrayList<>();
        final JSONArray notes = new JSONArray();
        try (Cursor c = NoteFavorites.getUnSynchronised()) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow raises IllegalArgumentException for a missing column,
                // caught below along with JSON errors.
                ids.add(c.getInt(c.getColumnIndexOrThrow(NoteFavorites.COL_ID)));
                notes.put(new JSONObject()
                        .put("type", c.getString(c.getColumnIndexOrThrow(NoteFavorites.COL_TYPE)))
                        .put("object_id", c.getLong(c.getColumnIndexOrThrow(NoteFavorites.COL_SERIAL)))
                        .put("note", c.getString(c.getColumnIndexOrThrow(NoteFavorites.COL_TEXT)))
                        .put("active", c.getInt(c.getColumnIndexOrThrow(NoteFavorites.COL_ACTIVE)))
                        .put("timestamp", c.getString(c.getColumnIndexOrThrow(NoteFavorites.COL_TIMESTAMP))));
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "syncNotes", e);
            return;
        }

        final JSONObject payload = new JSONObject();
        try {
            payload.put("notes", notes);
        } catch (JSONException e) {
            return;
        }
        // The answer comes later in the listener; on failure nothing is marked, so these notes are
        // read and posted again on the next sync.
        EbApiRequest.with(EbApiEndpoint.note_sync)
                .withJSONObject(payload)
                .withJsonObjectListener((success, request, answer) -> {
                    if (!success) {
                        return;
                    }
                    if (!ids.isEmpty()) {
                        NoteFavorites.setSynchronised(ids);
                    }
                    // A missing or non-array notes field gives null, and the loop then runs zero
                    // times.
                    final JSONArray received = answer == null ? null : answer.optJSONArray("notes");
                    for (int i = 0; received != null && i < received.length(); i++) {
                        final JSONObject note = received.optJSONObject(i);
                        if (note != null) {
                            // Missing fields fall back: active to 1, timestamp to null, type and
                            // note to an empty string, object_id to 0.
                            NoteFavorites.addNoteFromSync(note.optString("type"), note.optLong("object_id"),
                                    note.optString("note"), note.optInt("active", 1), note.optString("timestamp", null));
                        }
                    }
                })
                .startRequest();
    }
}
