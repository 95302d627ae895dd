/*
 * In-memory key-value cache in front of a persistence hook. put updates the ConcurrentHashMap and
 * then calls persist, which does nothing here and is overridden by SharedPreferenceStore. On a
 * miss, get casts this to SharedPreferenceStore to read, decode and parse the stored JSON, then
 * caches the result. A miss on any other subclass therefore throws ClassCastException.
 */
package com.ralrelix.sdk.storage;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class CachingStore {
    private ConcurrentHashMap cache;
    public CachingStore(){
        this.cache = new ConcurrentHashMap();
    }

    public void persist(String id, Object value) throws IOException {

    }

    public final void put(String id, Object value) throws IOException {
        // A null value removes the entry, since ConcurrentHashMap rejects null values; persist
        // still receives the null.
        if (value == null) {
            cache.remove(id);
        } else {
            cache.put(id, value);
        }
        persist(id, value);
    }

    public final <T> T get(String id, Class<T> type) {
        Object value = cache.get(id);
        if (value == null) {
            SharedPreferenceStore store = (SharedPreferenceStore) this;
            String raw = store.decode(store.prefs.getString(id, null));
            if (raw == null) {
                return null;
            }
            try {
                value = store.mapper.readValue(type, raw);
                if (value == null) {
                    cache.remove(id);
                } else {
                    cache.put(id, value);
                }
            } catch (Exception e) {
                SharedPreferenceStore.log.error(e.getMessage());
                // A value that fails to parse is logged and read as absent, and nothing is cached.
                return null;
            }
        } else {
            // A cached hit of the wrong class throws here: for example, an Integer stored under id
            // and then requested as String.
            if (!type.isAssignableFrom(value.getClass())) {
                throw new IllegalStateException(value.getClass().getName() + " is not " + type.getName());
            }
        }
        return (T) value;
    }
}
