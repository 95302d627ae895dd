/*
 * Persists a time-limited cache in two preference stores with no size limit, values under name and
 * write times under name plus "_keyTimes".
 */
package com.ralrelix.sdk.cache;

public final class ExpiringPreferenceCache<T> extends TimedCache<T> {
    public ExpiringPreferenceCache(Class<T> valueType, long ttlSeconds, String name) {
        super(valueType, ttlSeconds, new BoundedPreferenceCache<>(name), new BoundedPreferenceCache<>(name + "_keyTimes"));
    }
}
