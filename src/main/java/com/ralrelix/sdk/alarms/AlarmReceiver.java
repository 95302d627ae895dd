package com.ralrelix.sdk.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.sdk.lifecycle.AppInitializer;

/**
 * Receives the job scheduler's alarm (also in a process the SDK has to start first) and runs the due jobs.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInitializer.initialize(context).jobScheduler.onAlarm();
    }
}
