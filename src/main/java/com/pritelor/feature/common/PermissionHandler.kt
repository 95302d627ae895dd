package com.pritelor.feature.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * The camera permission the scanner needs: whether it is held, asking for it, and passing the
 * answer on to [onPermissionGranted].
 */
class PermissionHandler(
    private val context: Context,
    private val onPermissionGranted: (Boolean) -> Unit
) {
    fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun requestCameraPermission(launcher: ActivityResultLauncher<String>) = launcher.launch(Manifest.permission.CAMERA)

    fun handlePermissionResult(granted: Boolean) = onPermissionGranted(granted)
}
