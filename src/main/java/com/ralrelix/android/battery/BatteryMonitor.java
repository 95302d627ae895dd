/*
 * Holds the battery percentage from the battery-changed broadcast, with -1 until one arrives or
 * when the scale is unusable. The constructor registers the receiver, and stopMonitoring
 * unregisters it once.
 */
package com.ralrelix.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery level (percent, -1 until known) from the system's battery broadcasts while monitoring.
 */
public final class BatteryMonitor extends BroadcastReceiver {

    public final Context context;
    public volatile int level = -1;
    private boolean monitoring;

    public BatteryMonitor(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        monitoring = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A level of 150 on a scale of 200 gives 150*100/200 = 75. A scale of zero or less gives
        // -1. A missing level with the default scale of 100 gives -100/100 = -1.
        level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale : -1;
    }

    /**
     * The monitoring flag, read and cleared under the lock, makes later calls do nothing, so the
     * receiver is unregistered at most once.
     */
    public synchronized void stopMonitoring() {
        if (monitoring) {
            monitoring = false;
            context.unregisterReceiver(this);
        }
    }
}
