package com.pritelor.core.util

import android.content.Context
import android.provider.Settings

/**
 * Device helpers.
 */
object DeviceUtil {

    /** The device's Android id. */
    @JvmStatic
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
