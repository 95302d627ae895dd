package com.ralrelix.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.sdk.json.JsonMapperHolder;
import com.ralrelix.sdk.logging.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries kept in memory and, as JSON, in the shared preferences file named by the cache; each entry is stored
 * under the key its subclass gives it, so a newer entry with the same key replaces the older one.
 */
public abstract class PersistentCache<T> {
    public static final Logger2 log = new Logger2(PersistentCache.class.getName());

    private final Storage storage;

    public PersistentCache(Context context, String name, Class<T> type) {
        this.storage = new Storage(context, name, type);
    }

    public final Storage getStorage() {
        return storage;
    }

    /**
     * The key an entry is kept under; throws InvalidCacheEntryException for an entry that can't be cached.
     */
    public abstract String cacheKey(Object object);

    /**
     * Keeps the entry in memory and on disk; an entry without a key is left out.
     */
    public final void put(T value) {
        String key;
        try {
            key = cacheKey(value);
        } catch (InvalidCacheEntryException e) {
            log.w("Entry can't be cached: " + value);
            return;
        }
        storage.write(key, value);
    }

    /**
     * The shared preferences file behind the cache and the entries read from it.
     */
    public final class Storage {
        private final Context context;
        private final String name;
        private final Class<T> type;
        public final Map<String, T> entries = new ConcurrentHashMap<>();
        private SharedPreferences preferences;

        Storage(Context context, String name, Class<T> type) {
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
            for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
                try {
                    entries.put(stored.getKey(), JsonMapperHolder.getMapper().readValue(type, String.valueOf(stored.getValue())));
                } catch (Exception e) {
                    log.w("Dropping unreadable entry " + stored.getKey());
                    preferences.edit().remove(stored.getKey()).apply();
                }
            }
        }

        synchronized void write(String key, T value) {
            entries.put(key, value);
            try {
                preferences.edit().putString(key, JsonMapperHolder.getMapper().writeValueAsString(value)).apply();
            } catch (Exception e) {
                log.w("Unable to store " + key);
            }
        }
    }
}
