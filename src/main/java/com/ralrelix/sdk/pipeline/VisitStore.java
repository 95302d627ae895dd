/*
 * Keeps a set of place uuids in a private preferences file under one key. Every read returns a
 * fresh copy of the stored set. Each change edits that copy and saves it, so the set the
 * preferences hand out is never changed in place.
 */
package com.ralrelix.sdk.pipeline;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The uuids of the geofenced places the device is in, kept across restarts.
 */
public final class VisitStore {

    public static final String KEY = "Geofence_Visits";
    public final SharedPreferences preferences;

    public VisitStore(Context context) {
        this.preferences = context.getSharedPreferences("com.ralrelix.geofence_visits", Context.MODE_PRIVATE);
    }

    public synchronized Set<String> getVisited() {
        return new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
    }

    public synchronized boolean isVisited(String placeUuid) {
        return getVisited().contains(placeUuid);
    }

    public synchronized void setVisited(String placeUuid, boolean visited) {
        Set<String> uuids = getVisited();
        // The save runs only when add or remove changed the set. For example, marking a place
        // visited that is already in the set writes nothing, and so does clearing a place that is
        // not in it.
        if (visited ? uuids.add(placeUuid) : uuids.remove(placeUuid)) {
            preferences.edit().putStringSet(KEY, uuids).apply();
        }
    }
}
