/*
 * Keeps values in memory for 900 seconds, with timestamps in a second MemoryCache.
 */
package com.ralrelix.sdk.cache;

public final class TimedMemoryCache<T> extends TimedCache<T> {
    public TimedMemoryCache(Class valueType) {
        super(valueType, 900, new MemoryCache<>(), new MemoryCache<>());
    }
}
