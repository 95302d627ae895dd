/*
 * A storage contract with matching put and get methods for booleans, doubles, longs, strings and
 * objects, each in a common and a per-client form. The primitive getters cannot return null, so
 * the value seen for an absent key is up to the implementation.
 */
package com.brabevel.core.db;

/**
 * Key-value storage the SDK keeps its state in; the "common" entries are shared by every client
 * of the store.
 */
public interface KeyValueStore {
    void deleteValue(String key);

    boolean getBoolean(String key);

    boolean getCommonBoolean(String key);

    double getCommonDouble(String key);

    long getCommonLong(String key);

    /**
     * type names the class to read the stored object back as; the result is still an Object and
     * the caller must cast it.
     */
    Object getCommonObject(String key, Class type);

    String getCommonString(String key);

    double getDouble(String key);

    long getLong(String key);

    Object getObject(String key, Class type);

    String getString(String key);

    void putBoolean(String key, boolean value);

    void putCommonBoolean(String key, boolean value);

    void putCommonDouble(String key, double value);

    void putCommonLong(String key, long value);

    void putCommonObject(String key, Object value, Class type);

    void putCommonString(String key, String value);

    void putDouble(String key, double value);

    void putLong(String key, long value);

    void putObject(String key, Object value, Class type);

    void putString(String key, String value);
}
