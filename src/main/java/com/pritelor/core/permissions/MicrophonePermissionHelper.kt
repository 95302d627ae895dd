package com.pritelor.core.permissions

import android.Manifest
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.interfaces.OnFinishListener

/**
 * The microphone permission: asked with [requestCode], [warning] shown when refused.
 */
open class MicrophonePermissionHelper(val requestCode: Int, val warning: String) {

    /**
     * [callback] gets whether the microphone may be used.
     */
    open fun hasEnabledPermission(callback: OnFinishListener) {
        callback.onFinish(DangerousPermissionHelper(Manifest.permission.RECORD_AUDIO).isPermissionEnabledByUser())
    }
}
