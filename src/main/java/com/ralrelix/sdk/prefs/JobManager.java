package com.ralrelix.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each job's next run time in shared preferences, so a restarted process keeps the jobs' timing; the
 * scheduler listening here re-plans whenever a time changes.
 */
public final class JobManager {

    public final SharedPreferences preferences;
    public Runnable changeListener;

    public JobManager(Context context) {
        preferences = context.getSharedPreferences("com.ralrelix.sdk.Jobs", Context.MODE_PRIVATE);
    }

    /** The stored next run time, -1 when the job was never scheduled. */
    public long getNextRunTime(String jobName) {
        return preferences.getLong(jobName, -1L);
    }

    public void setNextRunTime(String jobName, long time) {
        preferences.edit().putLong(jobName, time).apply();
        Runnable listener = changeListener;
        if (listener != null) {
            listener.run();
        }
    }

    /** Forgets every job's timing (the user is no longer registered). */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
