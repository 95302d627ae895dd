package com.ralrelix.sdk.geofence;

import com.ralrelix.sdk.storage.AppConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The request ids of the geofences registered with Play Services, kept in the SDK's store. Callers lock the
 * store around a read-modify-write.
 */
public final class GeofenceStore {

    public static final String KEY = "Registered_Geofence_Ids";
    public final AppConfig store;

    public GeofenceStore(AppConfig store) {
        this.store = store;
    }

    /**
     * A copy the caller may change.
     */
    public synchronized Set<String> getRegisteredIds() {
        String[] ids = store.get(KEY, String[].class);
        return ids != null ? new HashSet<>(Arrays.asList(ids)) : new HashSet<String>();
    }

    public synchronized void setRegisteredIds(Set<String> ids) {
        store.put(KEY, ids.toArray(new String[0]));
    }
}
