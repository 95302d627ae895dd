package com.ralrelix.sdk.cache;

import android.content.Context;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.m.ObjectStore;

/**
 * Entries kept in an ObjectStore (memory and, as JSON, the shared preferences file named by the cache); each entry
 * is stored under the key its subclass gives it, so a newer entry with the same key replaces the older one.
 */
public abstract class PersistentCache<T> {
    public static final SdkLogger log = new SdkLogger(PersistentCache.class.getName());

    private final ObjectStore<T> storage;

    public PersistentCache(Context context, String name, Class<T> type) {
        this.storage = new ObjectStore<>(context, name, type);
    }

    public final ObjectStore<T> getStorage() {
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
}
