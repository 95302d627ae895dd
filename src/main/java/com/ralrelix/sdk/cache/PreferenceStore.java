/*
 * Persists values as strings in a private SharedPreferences file called name. String, Long,
 * Double, Boolean and Integer go through toString, and any other type is written as JSON by the
 * shared mapper. get reverses this through deserialize, which parses by the class the caller
 * passes, so a key has to be read with the type it was written with. get, put and clear hold the
 * lock; getAll, size and remove do not.
 */
package com.ralrelix.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.sdk.context.ContextHolder;
import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.json.JsonMapperHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class PreferenceStore<T> implements KeyValueStore<T> {
    public ReentrantLock lock;
    public SharedPreferences prefs;
    public String name;

    public PreferenceStore(String name) {
        this.name = name;
        // openPreferences reads ContextHolder.instance, so the holder needs its context before any
        // store is built.
        this.prefs = openPreferences();
        this.lock = new ReentrantLock();
    }

    /**
     * Number parsing and JSON reading failures both leave as SdkException with code 3. Boolean
     * parsing never fails: any text other than "true", ignoring case, becomes false.
     */
    public final T deserialize(Class<T> type, String text) {
        try {
            if (type == String.class) {
                return (T) text;
            }
            if (type == Long.class) {
                return (T) new Long(Long.parseLong(text));
            }
            if (type == Double.class) {
                return (T) new Double(Double.parseDouble(text));
            }
            if (type == Boolean.class) {
                return (T) new Boolean(Boolean.parseBoolean(text));
            }
            if (type == Integer.class) {
                return (T) new Integer(Integer.parseInt(text));
            }
            try {
                return JsonMapperHolder.getMapper().readValue(type, text);
            } catch (Exception e) {
                throw new SdkException(3, e);
            }
        } catch (Exception e2) {
            throw new SdkException(3);
        }
    }

    @Override
    public final T get(String key, Class<T> type) {
        this.lock.lock();
        // The default string marks a missing key, so a stored value equal to it is also read as
        // absent.
        String stored = this.prefs.getString(key, "does_not_exist");
        this.lock.unlock();
        if ("does_not_exist".equals(stored)) {
            return null;
        }
        return deserialize(type, stored);
    }

    public final List<T> getAll(Class<T> type) {
        // The cast to String relies on put writing every entry with putString.
        Collection values = this.prefs.getAll().values();
        ArrayList<T> results = new ArrayList<>();
        for (String value : (Collection<String>) values) {
            T deserialized = deserialize(type, value);
            if (deserialized != null) {
                results.add(deserialized);
            }
        }
        return results;
    }

    public final SharedPreferences openPreferences() {
        return ContextHolder.instance.context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
    }

    @Override
    public final void put(String key, T value) {
        this.lock.lock();
        try {
            SharedPreferences.Editor edit = this.prefs.edit();
            // Example: Integer 42 is stored as "42" and read back through Integer.parseInt.
            if (value.getClass() == String.class || value.getClass() == Long.class || value.getClass() == Double.class || value.getClass() == Boolean.class || value.getClass() == Integer.class) {
                edit.putString(key, value.toString());
            } else {
                String json;
                try {
                    json = JsonMapperHolder.getMapper().writeValueAsString(value);
                } catch (Exception e) {
                    throw new SdkException(2, e);
                }
                edit.putString(key, json);
            }
            // apply updates the in-memory map at once and writes to disk in the background.
            edit.apply();
        } catch (Exception e2) {
        }
        // Reached whether or not the write succeeded, because the catch absorbs every Exception,
        // including the serialization error; a failed put leaves the earlier value in place.
        this.lock.unlock();
    }

    @Override
    public final void remove(String key) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.remove(key);
        edit.apply();
    }

    public final void clear() {
        this.lock.lock();
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.clear();
        edit.apply();
        this.lock.unlock();
    }

    public final int size() {
        return this.prefs.getAll().size();
    }
}
