package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.Controller;

/**
 * Values computed from the schedule database (counts and the like), kept across starts until
 * the cache is cleared (on a new app version or a new database).
 */
public final class PrefsCache extends SharedPreference {

    private static final String FILE = "azimov_cache";
    private static PrefsCache sInstance;

    /** Computes a value that is not cached yet. */
    public interface IntRunnable {
        int run();
    }

    private PrefsCache(Context context) {
        super(context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
    }

    public static synchronized PrefsCache getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsCache(Controller.getContext());
        }
        return sInstance;
    }

    /** The cached value of key, computed by runnable and cached the first time. */
    public static int getInt(String key, IntRunnable runnable) {
        PrefsCache cache = getInstance();
        if (cache.contains(key)) {
            return cache.get(key, 0);
        }
        int value = runnable.run();
        cache.put(key, value);
        return value;
    }

    public void clearPrefsCache() {
        clearAll();
    }
}
