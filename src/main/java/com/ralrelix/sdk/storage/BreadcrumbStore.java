package com.ralrelix.sdk.storage;

import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.sdk.logging.SdkLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store of beans in shared preferences, one JSON value per bean under its key; the beans are also held in
 * memory once loaded.
 */
public abstract class BreadcrumbStore<T, K> {

    public static final SdkLogger log = new SdkLogger(BreadcrumbStore.class.getName());

    /** Writes made together, applied when the session is closed. */
    public final class EditorSession {

        final SharedPreferences.Editor editor = preferences.edit();

        public void close() {
            editor.apply();
        }

        /** Drops the session's writes: nothing is stored, and the beans are read again from storage. */
        public void abort() {
            synchronized (BreadcrumbStore.this) {
                items.clear();
                loaded = false;
            }
        }
    }

    public final SharedPreferences preferences;
    public final Class<T> type;
    private final JsonMapper mapper = new JsonMapper();
    private final Map<String, T> items = new LinkedHashMap<>();
    private boolean loaded;

    public BreadcrumbStore(SharedPreferences preferences, Class<T> type) {
        this.preferences = preferences;
        this.type = type;
    }

    public abstract K getKey(T item);

    /** The stored form of a bean's JSON (as it is here; encrypting stores override both). */
    public String encode(String value) {
        return value;
    }

    /** The JSON of a stored value, null when it can't be read. */
    public String decode(String value) {
        return value;
    }

    /** Reads every stored bean into memory. */
    public final synchronized void load() {
        if (loaded) {
            return;
        }
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                String json = decode(String.valueOf(entry.getValue()));
                if (json != null) {
                    items.put(entry.getKey(), mapper.readValue(type, json));
                }
            } catch (Exception e) {
                log.w("Unable to read " + entry.getKey());
            }
        }
        loaded = true;
    }

    public final synchronized T get(K key) {
        load();
        return items.get(String.valueOf(key));
    }

    public final EditorSession beginEdit() {
        return new EditorSession();
    }

    public final synchronized void write(EditorSession session, T item) throws IOException {
        load();
        String key = String.valueOf(getKey(item));
        try {
            session.editor.putString(key, encode(mapper.writeValueAsString(item)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        items.put(key, item);
    }

    public final void put(T item) throws IOException {
        EditorSession session = beginEdit();
        try {
            write(session, item);
        } finally {
            session.close();
        }
    }

    public final void update(T item) throws IOException {
        put(item);
    }

    public final synchronized void remove(K key) throws IOException {
        load();
        items.remove(String.valueOf(key));
        preferences.edit().remove(String.valueOf(key)).apply();
    }

    /** The stored beans, as they are now. */
    public final synchronized java.util.List<T> getAll() {
        load();
        return new ArrayList<>(items.values());
    }

    /** The stored beans, as they are now. */
    public final synchronized Iterator<T> iterate() throws IOException {
        load();
        return new ArrayList<>(items.values()).iterator();
    }
}
