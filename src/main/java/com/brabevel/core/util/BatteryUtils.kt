/*
 * Reads battery state without keeping a receiver: registerReceiver with a null receiver only
 * returns the last sticky ACTION_BATTERY_CHANGED intent. The plug type and the level and scale
 * extras from that intent become a BatteryInfo.
 */
package com.brabevel.core.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.brabevel.core.management.models.BatteryInfo

internal object BatteryUtils {
    /**
     * Reads the sticky battery broadcast: charging state by plug type, level as a 0..1 fraction.
     */
    @JvmStatic
    fun obtainBatteryInfo(context: Context): BatteryInfo {
        // With no sticky broadcast, the result is UNKNOWN charging at level 0.
        val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return BatteryInfo(BatteryInfo.ChargingState.UNKNOWN, 0f)
        val level = intent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // A missing EXTRA_PLUGGED reads as -1 and falls to UNKNOWN, while 0 means running on
        // battery.
        val chargingState = when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            BatteryManager.BATTERY_PLUGGED_AC -> BatteryInfo.ChargingState.AC_CHARGING
            BatteryManager.BATTERY_PLUGGED_USB -> BatteryInfo.ChargingState.USB_CHARGING
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> BatteryInfo.ChargingState.WIRELESS_CHARGING
            0 -> BatteryInfo.ChargingState.NOT_CHARGING
            else -> BatteryInfo.ChargingState.UNKNOWN
        }
        // For example, level 45 with scale 100 gives 0.45; a missing level or a non-positive scale
        // gives 0.
        val fraction = if (level >= 0 && scale > 0) level / scale.toFloat() else 0f
        return BatteryInfo(chargingState, fraction)
    }
}
