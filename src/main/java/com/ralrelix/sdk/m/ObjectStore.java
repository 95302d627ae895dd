/*
 * Keeps objects of one type in memory and mirrors them into a named private preferences file as
 * JSON strings. open() must run before load() or write(), because both use the preferences handle
 * it creates; load() fills the in-memory map from disk and write() updates both.
 */
package com.ralrelix.sdk.m;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.sdk.json.JsonMapperHolder;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects of one type kept by key in a named shared preferences file (as JSON) and, once loaded, in memory.
 */
public class ObjectStore<T> {
    /**
     * Shared by every store, whatever its type.
     */
    public static final SdkLogger log = new SdkLogger(ObjectStore.class.getName());

    private final Context context;
    private final String name;
    private final Class<T> type;
    /**
     * A concurrent map so readers may use it without taking the store's lock.
     */
    public final Map<String, T> entries = new ConcurrentHashMap<>();
    /**
     * Null until open(); load() and write() throw a NullPointerException before that.
     */
    private SharedPreferences preferences;

    public ObjectStore(Context context, String name, Class<T> type) {
        this.context = context;
        this.name = name;
        this.type = type;
    }

    public synchronized void open() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads every stored entry into memory; entries that no longer read are dropped.
     */
    public synchronized void load() {
        // Each stored value is turned into a string and parsed as type; a value that fails to
        // parse is removed from the file, so it is not retried on the next load.
        for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
            try {
                entries.put(stored.getKey(), JsonMapperHolder.getMapper().readValue(type, String.valueOf(stored.getValue())));
            } catch (Exception e) {
                log.w("Dropping unreadable entry " + stored.getKey());
                preferences.edit().remove(stored.getKey()).apply();
            }
        }
    }

    /**
     * The in-memory map is updated even when serialization fails, so memory and file can then
     * disagree for that key until the next successful write.
     */
    public synchronized void write(String key, T value) {
        entries.put(key, value);
        try {
            preferences.edit().putString(key, JsonMapperHolder.getMapper().writeValueAsString(value)).apply();
        } catch (Exception e) {
            log.w("Unable to store " + key);
        }
    }
}
