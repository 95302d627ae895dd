/*
 * Wraps one partial wake lock, created under the given tag, which keeps the CPU running while the
 * screen may be off.
 */
package com.ralrelix.sdk.scheduling;

import android.os.PowerManager;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.services.SystemServices;

/**
 * This is a convenience wrapper around the Android Power Manager.
 */
public final class WakeLockHandle {

    public static final SdkLogger logger =
            new SdkLogger(WakeLockHandle.class.getName());
    public final PowerManager.WakeLock wakeLock;

    public WakeLockHandle(SystemServices systemServices, final String tag) {
        PowerManager powerManager = systemServices.getPowerManager();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    public final void acquire() {
        // Wake locks are reference counted by default, so every acquire needs a matching release.
        wakeLock.acquire();
    }

    public final void release() {
        wakeLock.release();
    }
}
