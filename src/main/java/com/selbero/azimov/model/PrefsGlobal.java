package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.Controller;

/**
 * Preferences shared by all events of the app (selected event, accepted terms, permissions asked).
 */
public final class PrefsGlobal extends SharedPreference {

    private static final String FILE = "azimov_global";
    private static PrefsGlobal sInstance;

    private PrefsGlobal(Context context) {
        super(context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
    }

    public static synchronized PrefsGlobal getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsGlobal(Controller.getContext());
        }
        return sInstance;
    }

    /** The next getInstance() opens the file afresh. */
    public static synchronized void resetInstance() {
        sInstance = null;
    }
}
