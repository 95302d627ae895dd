/*
 * Adapts one SharedPreferences file to the Preference interface, which Prefs, PrefsCache and
 * PrefsGlobal share by passing their file to the constructor. Every getter returns the given
 * default when the key is absent, and every write opens its own editor and applies it, so the new
 * value is visible at once while the disk write happens in the background.
 */
package com.selbero.azimov.model;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.selbero.azimov.interfaces.Preference;

/**
 * A {@link Preference} over one SharedPreferences file; the base of Prefs and PrefsGlobal.
 */
public abstract class SharedPreference implements Preference {

    protected final SharedPreferences mPreferences;

    protected SharedPreference(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        // Reading a key stored under another type throws ClassCastException rather than returning
        // the default.
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int get(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public long get(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    @Override
    public float get(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    @Nullable
    @Override
    public String get(String key, @Nullable String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public void put(String key, boolean value) {
        // Each put is a separate apply; several keys written one after another are separate edits,
        // not one atomic change.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public void put(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    @Override
    public void put(String key, @Nullable String value) {
        // A null value removes the key, so a later get returns the default.
        mPreferences.edit().putString(key, value).apply();
    }

    @Nullable
    @Override
    public java.util.Set<String> getSet(String key, @Nullable java.util.Set<String> defaultValue) {
        return mPreferences.getStringSet(key, defaultValue);
    }

    @Override
    public void putSet(String key, @Nullable java.util.Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        // PrefsCache.getInt uses this to tell a cached 0 from a key never stored.
        return mPreferences.contains(key);
    }

    @Override
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /** Every key of this file with its value. */
    public java.util.Map<String, ?> getAllEntries() {
        return mPreferences.getAll();
    }

    /** Removes every key of this file. */
    public void clearAll() {
        mPreferences.edit().clear().apply();
    }
}
