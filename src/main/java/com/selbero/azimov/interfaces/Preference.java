/*
 * Declares a typed key-value contract in which each get overload returns the stored value or the
 * caller's default, and each put overload stores one value under a key. Java picks the overload
 * from the static type of the default or value argument.
 */
package com.selbero.azimov.interfaces;

import androidx.annotation.Nullable;

/**
 * A typed key-value store (the app's SharedPreferences wrappers and the secure store).
 */
public interface Preference {

    boolean get(String key, boolean defaultValue);

    int get(String key, int defaultValue);

    /**
     * A long key must be read with a long default such as -1L; a plain -1 picks the int overload.
     */
    long get(String key, long defaultValue);

    float get(String key, float defaultValue);

    @Nullable
    String get(String key, @Nullable String defaultValue);

    void put(String key, boolean value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, float value);

    void put(String key, @Nullable String value);

    @Nullable
    java.util.Set<String> getSet(String key, @Nullable java.util.Set<String> defaultValue);

    void putSet(String key, @Nullable java.util.Set<String> value);

    boolean contains(String key);

    void remove(String key);
}
