package com.brabevel.core.management.models

import androidx.annotation.IntDef

/**
 * Neither the charging state nor the level is validated here; the level is stored as given, even
 * outside MIN_BATTERY_LEVEL to MAX_BATTERY_LEVEL.
 */
internal class BatteryInfo(@ChargingState val chargingState: Int, batteryLevel: Float) {

	companion object {
		/**
		 * The expected level is a fraction from 0 to 1, not a percentage, so 0.5 means half
		 * charged.
		 */
		private const val MIN_BATTERY_LEVEL = 0f
		private const val MAX_BATTERY_LEVEL = 1f
	}

	@IntDef(
		ChargingState.UNKNOWN,
		ChargingState.NOT_CHARGING,
		ChargingState.AC_CHARGING,
		ChargingState.USB_CHARGING,
		ChargingState.WIRELESS_CHARGING)
	@Retention(AnnotationRetention.SOURCE)
	annotation class ChargingState {
		companion object {
			/** Could not retrieve the battery state **/
			const val UNKNOWN = 0
			/** Device unplugged **/
			const val NOT_CHARGING = 1
			/** Device plugged with AC charger **/
			const val AC_CHARGING = 2
			/** Device plugged with USB charger **/
			const val USB_CHARGING = 3
			/** Device placed in a wireless charger **/
			const val WIRELESS_CHARGING = 4
		}
	}

	/**
	 * The battery level of the device
	 */
	val batteryLevel: Float = batteryLevel
}
