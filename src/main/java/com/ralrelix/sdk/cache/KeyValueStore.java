/*
 * Contract for a string-keyed store; get takes the value class so that stores which serialize
 * values can decode them.
 */
package com.ralrelix.sdk.cache;

public interface KeyValueStore<T> {
    T get(String key, Class<T> type);

    void put(String key, T value);

    void remove(String key);
}
