/*
 * Process-wide singleton that stores one SystemClock.elapsedRealtime reading: updateTimestamp sets
 * it and getTimestamp returns it, which is 0 until the first update.
 */
package com.brabevel;

import android.os.SystemClock;

public final class ElapsedTimeTracker {
    private static final ElapsedTimeTracker instance = new ElapsedTimeTracker();

    private long timestamp = 0;

    private ElapsedTimeTracker() {
        // Private constructor to prevent instantiation
    }

    public static ElapsedTimeTracker getInstance() {
        return instance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        timestamp = SystemClock.elapsedRealtime();
    }
}
