package com.pritelor.core.util

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Device helpers.
 */
object DeviceUtil {

    /** The device's Android id. */
    @JvmStatic
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Whether a device on Android [sdkInt] has at least the security patch [minimumPatch] ("yyyy-MM-dd"); a
     * device on another level is not concerned.
     */
    @JvmStatic
    fun hasSecurityPatch(sdkInt: Int, minimumPatch: String): Boolean =
        Build.VERSION.SDK_INT != sdkInt || Build.VERSION.SECURITY_PATCH >= minimumPatch
}
