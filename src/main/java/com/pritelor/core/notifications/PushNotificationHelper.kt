package com.pritelor.core.notifications

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

/**
 * Asks for and checks the permission to post notifications. A request made with [enable] is
 * answered through [onRequestPermissionResult] (called from the screen's permission result with
 * [requestCode]); its callback gets true or false, or null when nothing was decided.
 */
open class PushNotificationHelper(
    private val requestCode: Int,
    private val fallbackMessage: String
) {

    private var pending: OnFinishListener? = null

    open fun hasEnabledPermission(): Boolean =
        NotificationManagerCompat.from(Controller.getContext()).areNotificationsEnabled()

    open fun hasEnabledPermission(callback: OnFinishListener) {
        callback.onFinish(hasEnabledPermission())
    }

    open fun enable(activity: Activity, callback: OnFinishListener) {
        if (hasEnabledPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            callback.onFinish(hasEnabledPermission())
            return
        }
        pending = callback
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
    }

    @Suppress("DEPRECATION")
    open fun enable(fragment: Fragment, callback: OnFinishListener) {
        if (hasEnabledPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            callback.onFinish(hasEnabledPermission())
            return
        }
        pending = callback
        fragment.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
    }

    /**
     * The answer to this helper's request (null for another request code or no answer), handed
     * to the waiting callback as well.
     */
    open fun onRequestPermissionResult(requestCode: Int, grantResults: IntArray): Boolean? {
        if (requestCode != this.requestCode) return null
        val granted = grantResults.firstOrNull()?.let { it == PackageManager.PERMISSION_GRANTED }
        pending?.onFinish(granted)
        pending = null
        return granted
    }

    /**
     * Tells the user notifications stay off when the request was denied.
     */
    open fun showPermissionWarning(grantResults: IntArray, fragment: Fragment) {
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            AlertUtil.getPopupAlert().text(fallbackMessage).duration(IAlertBuilder.Duration.LONG).show()
        }
    }
}
