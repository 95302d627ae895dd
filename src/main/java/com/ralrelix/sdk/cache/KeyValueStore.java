package com.ralrelix.sdk.cache;

/**
 * Key-value store keyed by string; get takes the expected class so backends that hold text can
 * rebuild the value.
 */
public interface KeyValueStore<T> {
    T get(String str, Class<T> cls);

    void put(String str, T t);

    void remove(String str);
}
