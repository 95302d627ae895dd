/*
 * Pairs a value store with a timestamp store under the same keys: put writes both, remove deletes
 * both, and get returns the value only while its write time is younger than ttlSeconds, deleting
 * both entries otherwise.
 */
package com.ralrelix.sdk.cache;

public abstract class TimedCache<T> implements KeyValueStore<T> {
    public long ttlSeconds;
    public Class<T> valueType;
    public KeyValueStore<T> valueStore;
    public KeyValueStore<Long> timestampStore;

    public TimedCache(Class<T> valueType, long ttlSeconds, KeyValueStore<T> valueStore, KeyValueStore<Long> timestampStore) {
        this.ttlSeconds = ttlSeconds;
        this.valueStore = valueStore;
        this.timestampStore = timestampStore;
        this.valueType = valueType;
    }

    @Override
    public final void put(String key, T value) {
        this.valueStore.put(key, value);
        this.timestampStore.put(key, Long.valueOf(System.currentTimeMillis()));
    }

    @Override
    public final void remove(String key) {
        this.valueStore.remove(key);
        this.timestampStore.remove(key);
    }

    @Override
    public final T get(String key, Class<T> type) {
        // A missing timestamp counts as expired, so a value stored without one is removed.
        Long writtenAt = this.timestampStore.get(key, Long.class);
        if (writtenAt != null) {
            Long now = Long.valueOf(System.currentTimeMillis());
            // Example: ttl 900, written at 1,000,000 ms. At 1,899,999 ms the elapsed time is 899
            // whole seconds and the value is returned; at 1,900,000 ms it is 900 and the entry is
            // dropped. A clock earlier than the write time keeps the entry.
            long ttl = this.ttlSeconds;
            // A ttl below one second means entries never expire
            if (ttl < 1 || now == null || now.longValue() <= writtenAt.longValue() || (now.longValue() - writtenAt.longValue()) / 1000 < ttl) {
                // Uses the valueType given at construction, not the caller's type.
                return this.valueStore.get(key, this.valueType);
            }
        }
        this.timestampStore.remove(key);
        this.valueStore.remove(key);
        return null;
    }
}
