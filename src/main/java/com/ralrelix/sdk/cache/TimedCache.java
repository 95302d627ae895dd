package com.ralrelix.sdk.cache;

/**
 * Pairs a value store with a store of write times in epoch milliseconds; ttlSeconds sets how long
 * an entry stays readable.
 */
public abstract class TimedCache<T> implements KeyValueStore<T> {
    public long ttlSeconds;
    public Class<T> valueType;
    public KeyValueStore<T> valueStore;
    public KeyValueStore<Long> timestampStore;

    public TimedCache(Class<T> cls, long j, KeyValueStore<T> keyValueStore2, KeyValueStore<Long> keyValueStore22) {
        this.ttlSeconds = j;
        this.valueStore = keyValueStore2;
        this.timestampStore = keyValueStore22;
        this.valueType = cls;
    }

    @Override
    public final void put(String str, T t) {
        this.valueStore.put(str, t);
        // The timestamp is written after the value, so a reader in between sees no timestamp and
        // deletes the fresh value.
        this.timestampStore.put(str, Long.valueOf(System.currentTimeMillis()));
    }

    @Override
    public final void remove(String str) {
        this.valueStore.remove(str);
        this.timestampStore.remove(str);
    }

    @Override
    public final T get(String str, Class<T> cls) {
        Long l = this.timestampStore.get(str, (Class<Long>) Long.class);
        if (l != null) {
            Long valueOf = Long.valueOf(System.currentTimeMillis());
            long j = this.ttlSeconds;
            // A ttl below one second means entries never expire
            if (j < 1 || valueOf == null || valueOf.longValue() <= l.longValue() || (valueOf.longValue() - l.longValue()) / 1000 < j) {
                return this.valueStore.get(str, this.valueType);
            }
        }
        // A missing or expired timestamp removes both entries, so an untimed value is never
        // returned.
        this.timestampStore.remove(str);
        this.valueStore.remove(str);
        return null;
    }
}
