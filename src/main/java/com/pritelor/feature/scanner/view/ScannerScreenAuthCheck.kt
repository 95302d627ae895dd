/*
 * Picks the next authentication step for the scanner from the current auth state. An authenticated
 * user without camera permission gets a permission request through the launcher. A
 * NOT_AUTHENTICATED user is sent to login. Any other combination does nothing.
 */
package com.pritelor.feature.scanner.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import com.pritelor.feature.common.PermissionHandler
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails

fun checkScannerAuth(
    permissionHandler: PermissionHandler,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    launchLogin: () -> Unit,
    authenticationDetails: State<AuthenticationDetails>,
) {
    when {
        authenticationDetails.value.authState == AuthState.AUTHENTICATED &&
            !permissionHandler.hasCameraPermission() -> {
            permissionHandler.requestCameraPermission(launcher)
        }

        authenticationDetails.value.authState ==
            AuthState.NOT_AUTHENTICATED -> {
            launchLogin()
        }
    }
}
