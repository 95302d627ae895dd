/*
 * In-process store backed by an insertion-ordered map; TimedMemoryCache uses it for both its
 * values and its timestamps.
 */
package com.ralrelix.sdk.cache;

import java.util.LinkedHashMap;

public final class MemoryCache<T> implements KeyValueStore<T> {

    public LinkedHashMap<String, T> entries = new LinkedHashMap<>();

    @Override
    public final void put(String key, T value) {
        this.entries.put(key, value);
    }

    @Override
    public final void remove(String key) {
        this.entries.remove(key);
    }

    @Override
    public final T get(String key, Class<T> type) {
        // The type argument is unused because values are kept as objects.
        return this.entries.get(key);
    }
}
