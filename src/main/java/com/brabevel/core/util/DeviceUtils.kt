/*
 * Device facts for the SDK: an Android version check, the ANDROID_ID (empty when the setting gives
 * null) and an upper-case country code with fallbacks.
 */
package com.brabevel.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.Locale

object DeviceUtils {
    @JvmStatic
    fun hasO_MR1(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The SIM's country, else the network's, else the locale's.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty ISO strings are skipped, so a device without a SIM falls back to the network, then
        // the default locale.
        val code = telephonyManager?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        // Locale.US keeps the upper-casing independent of the device's locale, so "us" becomes
        // "US".
        return code.uppercase(Locale.US)
    }
}
