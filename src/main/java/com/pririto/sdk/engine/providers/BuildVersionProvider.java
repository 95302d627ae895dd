package com.pririto.sdk.engine.providers;

import android.os.Build;

/**
 * Provides the Android OS version
 */
public class BuildVersionProvider {
    /**
     * Method to get build version
     *
     * @return Android OS version
     */
    public int getBuildVersion() {
        // This is the API level of the device running the app, not the SDK level it was compiled
        // against.
        return Build.VERSION.SDK_INT;
    }
}
