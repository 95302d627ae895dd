/*
 * Walks a fragment through Android location and Bluetooth runtime permissions, then through
 * turning on location and Bluetooth services, and calls back with success or the denied
 * permissions. A handler made by the Builder must have registerLaunchers called first, because
 * both launchers are lateinit and are only assigned there. checkPermissions stores the callbacks,
 * asks only for permissions the shared permission manager reports as missing, and sends both the
 * granted path and the permission result into handleServices. buildDeniedPermissionsMessage turns
 * a denied list into user-facing text.
 */
package com.pritelor.pointr.presentation.permissions

import android.Manifest
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.R
import com.pritelor.pointr.presentation.features.handleLocationRequest

class PointrPermissionHandler private constructor(
    private val fragment: Fragment,
    private val permissionsList: List<String>,
    private var onGranted: () -> Unit = {},
    private var onDenied: (List<String>) -> Unit = {}
) {

    // Using either launcher before registerLaunchers has run throws
    // UninitializedPropertyAccessException.
    private lateinit var permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var locationServiceLauncher: ActivityResultLauncher<IntentSenderRequest>

    fun registerLaunchers() {
        permissionRequestLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsResult ->
            val deniedPermissions = permissionsResult.filterValues { granted -> !granted }.keys.toList()
            // The result map holds only the requested permissions, so an empty denied list means
            // every one asked for was granted.
            if (deniedPermissions.isEmpty()) {
                handleServices()
            } else {
                onDenied(deniedPermissions)
            }

        }

        locationServiceLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) {
            // Runs whatever the location-settings dialog returned, because the result code is
            // never read, and moves straight on to the Bluetooth service request.
            PointrSource.pointr?.permissionManager?.requestBluetoothService()
        }
    }

    // Each call replaces the stored callbacks, so a launcher result that arrives later reports to
    // the callbacks from the most recent call.
    fun checkPermissions(onGranted: () -> Unit, onDenied: (List<String>) -> Unit) {
        this.onGranted = onGranted
        this.onDenied = onDenied
        // With no SDK instance or permission manager, this returns without calling either
        // callback.
        val permissionManager = PointrSource.pointr?.permissionManager ?: return
        // Permissions outside the location and Bluetooth groups are dropped and never requested;
        // for example [FINE, COARSE, BLUETOOTH_SCAN] with location already held becomes
        // [BLUETOOTH_SCAN].
        val permissionsToRequest = permissionsList.filter { permission ->
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    !permissionManager.hasLocationPermissionWhileInUse
                }

                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT -> {
                    !permissionManager.hasBluetoothPermission
                }

                else -> false
            }
        }

        if (permissionsToRequest.isNotEmpty()) {
            permissionRequestLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            handleServices()
        }
    }

    // Checks location services before Bluetooth, and onGranted runs only when both are already
    // enabled.
    private fun handleServices() {
        val permissionManager = PointrSource.pointr?.permissionManager ?: return

        if (!permissionManager.isLocationServicesEnabled()) {
            val activity = fragment.requireActivity()
            // A non-null exception carries a resolution that is launched as the settings dialog,
            // while null skips ahead to the Bluetooth request.
            activity.handleLocationRequest { exception ->
                if (exception != null) {
                    val resolution = exception.resolution
                    locationServiceLauncher.launch(IntentSenderRequest.Builder(resolution).build())
                } else {
                    permissionManager.requestBluetoothService()
                }
            }
        } else if (!permissionManager.isBluetoothServicesEnabled()) {
            permissionManager.requestBluetoothService()
        } else {
            onGranted()
        }
    }

    // Maps each denied permission to a category label, ignoring any others. The insertion-ordered
    // set removes duplicates, so [FINE, COARSE, BLUETOOTH_SCAN] yields "Location, Bluetooth".
    fun buildDeniedPermissionsMessage(context: Context, deniedPermissions: List<String>): String {
        val permissionTypes = mutableSetOf<String>()

        deniedPermissions.forEach { permission ->
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> permissionTypes.add("Location")
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN -> permissionTypes.add("Bluetooth")
                else -> {}
            }
        }

        val readableTypes = permissionTypes.joinToString(", ")

        return context.getString(R.string.venue_permissions_denied_message, readableTypes)
    }

    // Only the permission list can be set; the callbacks stay no-ops until checkPermissions
    // supplies them.
    class Builder(private val fragment: Fragment) {

        private var permissionsList = emptyList<String>()
        private var onGranted: () -> Unit = {}
        private var onDenied: (List<String>) -> Unit = {}

        fun setPermissions(
            permissions: List<String>
        ): Builder {
            this.permissionsList = permissions
            return this
        }

        fun build(): PointrPermissionHandler {
            return PointrPermissionHandler(
                fragment = fragment,
                permissionsList = this.permissionsList,
                onGranted = this.onGranted,
                onDenied = this.onDenied
            )
        }
    }
}
