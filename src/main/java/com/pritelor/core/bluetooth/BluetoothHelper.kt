package com.pritelor.core.bluetooth

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.interfaces.OnFinishListener

/**
 * The Bluetooth permissions beacons need (scan and connect, from Android 12; before that
 * Bluetooth needs no runtime permission). [enable] asks for them with [requestCode], showing
 * [rationale] first when the system wants a reason; the answer comes back through
 * [onRequestPermissionResult].
 */
open class BluetoothHelper(
    private val requestCode: Int,
    private val rationale: String
) {

    private val permissions: DangerousPermissionHelper =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DangerousPermissionHelper(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            DangerousPermissionHelper()
        }

    private var pending: OnFinishListener? = null

    open fun hasMinimumPermission(): Boolean = permissions.isPermissionEnabledByUser()

    /**
     * True when the permissions are held; otherwise asks for them and gives false.
     */
    open fun enable(fragment: Fragment): Boolean {
        if (hasMinimumPermission()) {
            return true
        }
        permissions.requestPermission(rationale, fragment, requestCode)
        return false
    }

    /**
     * As [enable]; [callback] gets true at once when the permissions are held, else the answer
     * to the request (false when refused, null when nothing was decided).
     */
    open fun enable(fragment: Fragment, callback: OnFinishListener?) {
        if (hasMinimumPermission()) {
            callback?.onFinish(true)
            return
        }
        pending = callback
        permissions.requestPermission(rationale, fragment, requestCode) { success ->
            // The rationale was dismissed: no request was made.
            if (success == false) {
                pending?.onFinish(false)
                pending = null
            }
        }
    }

    /**
     * The answer to this helper's request, null for another request code.
     */
    open fun onRequestPermissionResult(fragment: Fragment, requestCode: Int, grantResults: IntArray): Boolean? {
        if (requestCode != this.requestCode) return null
        val granted = permissions.isPermissionRequestGranted(grantResults)
        if (!granted) {
            permissions.showPermissionWarningAlert(fragment, grantResults)
        }
        pending?.onFinish(granted)
        pending = null
        return granted
    }
}
