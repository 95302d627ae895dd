/*
 * Immutable holder for the title, action and cancel texts of a camera-permission alert.
 */
package com.pritelor.feature.common

data class CommonSemantics(
    val cameraPermissionAlertTitle: String = "",
    val cameraPermissionAlertActionText: String = "",
    val cameraPermissionAlertCancelText: String = ""
)
