/*
 * A single shared receiver is obtained from getInstance. registerReceiver subscribes to
 * battery-changed broadcasts, and handleBroadcast reads the battery state fresh from the context
 * and passes it to every listener through the base class's advertiser.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brabevel.core.management.models.BatteryInfo
import com.brabevel.core.util.BatteryUtils
import com.brabevel.core.util.internal.advertise

/**
 * Passes battery level and charging changes on to its listeners.
 */
internal class BatteryLevelChangeReceiver : PointrBroadcastReceiver<BatteryLevelChangeReceiver.Listener>() {
    companion object {
        private var instance: BatteryLevelChangeReceiver? = null

        /**
         * Synchronized so that concurrent first calls still create only one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): BatteryLevelChangeReceiver {
            if (instance == null) {
                instance = BatteryLevelChangeReceiver()
            }
            return instance!!
        }
    }

    interface Listener : PointrBroadcastReceiver.Listener {
        fun onBatteryChange(batteryInfo: BatteryInfo)
    }

    override fun handleBroadcast(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
            // The info is read from the context, not from the intent's extras.
            val batteryInfo = BatteryUtils.obtainBatteryInfo(context)
            advertiser.advertise { l: Listener -> l.onBatteryChange(batteryInfo) }
        }
    }

    override fun registerReceiver(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun unregisterReceiver(context: Context) {
        context.unregisterReceiver(this)
    }
}
