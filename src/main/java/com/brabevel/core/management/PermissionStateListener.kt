package com.brabevel.core.management

/**
 * Each newly granted permission may complete what the foreground service needs, so Pointr checks
 * again whether to start it.
 */
internal class PermissionStateListener(private val pointr: Pointr) : PermissionManager.Listener {
    override fun onBluetoothPermissionGranted(state: BluetoothPermissionState) = pointr.startServiceIfEligible()

    override fun onLocationPermissionGranted(state: LocationPermissionState) = pointr.startServiceIfEligible()

    override fun onNotificationPermissionGranted() = pointr.startServiceIfEligible()
}
