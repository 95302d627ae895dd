/*
 * Lazily created singleton that keeps the user UUID in memory and, on each set, copies it to
 * native code and shared preferences.
 */
package com.pririto.sdk.engine;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds the user account UUID.
 */
public final class UserAccount {
    public String mUuid;
    public SharedPreferences mPrefs;
    public static UserAccount mgInstance = null;

    public static UserAccount getInstance() {
        if (mgInstance == null) {
            mgInstance = new UserAccount();
        }
        return mgInstance;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
        setNativeUuid(uuid);
        // apply writes asynchronously, so the stored value may briefly lag behind getUuid.
        mPrefs.edit().putString("user-account-prefs-uuid", uuid).apply();
        Log.d("UserAccount", "User UUID set");
    }

    private native void setNativeUuid(String uuid);
}
