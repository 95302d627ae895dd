package com.ralrelix.sdk.cache;

import java.util.LinkedHashMap;

/**
 * In-memory store backed by an insertion-ordered map; the class argument to get is ignored and
 * nothing is ever evicted.
 */
public final class MemoryCache<T> implements KeyValueStore<T> {

    public LinkedHashMap<String, T> entries = new LinkedHashMap<>();

    @Override
    public final void put(String str, T t) {
        this.entries.put(str, t);
    }

    @Override
    public final void remove(String str) {
        this.entries.remove(str);
    }

    @Override
    public final T get(String str, Class<T> cls) {
        return this.entries.get(str);
    }
}
