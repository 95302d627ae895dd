package com.ralrelix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key/value store kept in shared preferences as JSON; listeners hear of each value put under their key.
 */
public class PersistentStore {

    public static final SdkLogger log = new SdkLogger(PersistentStore.class.getName());

    private final SharedPreferences preferences;
    private final JsonMapper mapper = new JsonMapper();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<PersistListener>> listeners = new HashMap<>();

    public PersistentStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        List<PersistListener> toNotify;
        synchronized (this) {
            values.put(key, value);
            try {
                preferences.edit().putString(key, value == null ? null : mapper.writeValueAsString(value)).apply();
            } catch (Exception e) {
                log.w("Unable to store " + key);
            }
            List<PersistListener> keyListeners = listeners.get(key);
            toNotify = keyListeners == null ? new ArrayList<PersistListener>() : new ArrayList<>(keyListeners);
        }
        for (PersistListener listener : toNotify) {
            listener.onPersist(key, value);
        }
    }

    public synchronized <T> T get(String key, Class<T> type) {
        Object value = values.get(key);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            T read = mapper.readValue(type, json);
            values.put(key, read);
            return read;
        } catch (Exception e) {
            log.w("Unable to read " + key);
            return null;
        }
    }

    public synchronized void addListener(PersistListener listener, String... keys) {
        for (String key : keys) {
            List<PersistListener> keyListeners = listeners.get(key);
            if (keyListeners == null) {
                keyListeners = new ArrayList<>();
                listeners.put(key, keyListeners);
            }
            keyListeners.add(listener);
        }
    }

    /**
     * Writes pending values to disk now.
     */
    public synchronized void flush() {
        preferences.edit().commit();
    }
}
