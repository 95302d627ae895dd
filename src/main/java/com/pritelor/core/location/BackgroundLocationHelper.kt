package com.pritelor.core.location

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.util.alert.AlertUtil

/**
 * Location for a background feature (beacons, location push): first the foreground location
 * (asked with [requestCode]), then, from Android 10, location all the time (asked with twice
 * [requestCode], e.g. 1010 then 2020). The messages say why: [message] when location is
 * refused, [allTheTimeMessage] before asking for all the time on Android 10, [settingsMessage]
 * on Android 11 and later (where all the time is chosen in the system settings), and
 * [appInUseMessage] when only "while using the app" was given.
 */
open class BackgroundLocationHelper(
    private val requestCode: Int,
    private val message: String,
    private val allTheTimeMessage: String,
    private val settingsMessage: String,
    private val appInUseMessage: String
) {

    private val foreground = DangerousPermissionHelper(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    private val background = DangerousPermissionHelper(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    private val backgroundRequestCode = requestCode * 2

    private var pending: OnFinishListener? = null

    /**
     * Foreground location (fine or coarse) is held.
     */
    open fun hasMinimumPermission(): Boolean = foreground.isLocationPermissionEnabledByUser()

    /**
     * Location all the time is held (always so before Android 10).
     */
    open fun bgLocationPermissionEnabled(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || background.isPermissionEnabledByUser()

    /**
     * True when foreground and background location are held; otherwise asks for the missing one
     * and gives false. [callback] is called (with true) once both are held, at once if they
     * already are.
     */
    open fun enable(fragment: Fragment, callback: OnFinishListener?): Boolean {
        if (hasMinimumPermission() && bgLocationPermissionEnabled()) {
            callback?.onFinish(true)
            return true
        }
        pending = callback
        if (!hasMinimumPermission()) {
            foreground.requestPermission(message, fragment, requestCode)
        } else {
            val rationale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) settingsMessage else allTheTimeMessage
            background.requestPermission(rationale, fragment, backgroundRequestCode)
        }
        return false
    }

    /**
     * The answer to one of this helper's requests (null for another request code). A foreground
     * grant goes on to ask for all the time; [callback] (else the one given to [enable]) is
     * called once both are granted.
     */
    open fun onRequestPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        grantResults: IntArray,
        callback: OnFinishListener?
    ): Boolean? {
        if (requestCode != this.requestCode && requestCode != backgroundRequestCode) return null
        val waiting = callback ?: pending
        if (requestCode == this.requestCode) {
            val granted = foreground.isLocationPermissionRequestGranted(grantResults)
            if (!granted) {
                foreground.showPermissionWarningAlert(fragment, grantResults)
                pending = null
            } else if (!bgLocationPermissionEnabled()) {
                pending = waiting
                enable(fragment, waiting)
            } else {
                pending = null
                waiting?.onFinish(true)
            }
            return granted
        }
        val granted = background.isPermissionRequestGranted(grantResults)
        pending = null
        if (granted) {
            waiting?.onFinish(true)
        } else {
            AlertUtil.getPopupAlert().text(appInUseMessage).show()
        }
        return granted
    }
}
