/*
 * Renders a Material alert from texts and a title colour that CommonScreenState resolves once. The
 * caller decides whether the alert is visible and learns of every way it closes through onDismiss.
 */
package com.pritelor.feature.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Told when the camera permission was refused: the action opens the app's system settings (where
 * it can be granted), cancel just closes the alert.
 */
@Composable
fun MissingPermissionsAlertDialog(
    onDismiss: () -> Unit,
    commonSemantics: CommonSemantics,
    commonTheming: CommonTheming,
    context: Context
) {
    // On the action, onDismiss runs before the settings page starts, so the caller can hide the
    // alert first. The package URI names this app's details page. FLAG_ACTIVITY_NEW_TASK lets the
    // start succeed even from a context that is not an activity.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = commonSemantics.cameraPermissionAlertTitle, color = commonTheming.genericTextColor) },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }) { Text(text = commonSemantics.cameraPermissionAlertActionText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(text = commonSemantics.cameraPermissionAlertCancelText) }
        }
    )
}
