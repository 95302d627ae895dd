/*
 * Tracks and requests the runtime permissions and system services an app needs (location,
 * Bluetooth, notifications, camera) and passes changes on to registered PermissionManager.Listener
 * objects. On construction it hands a list of permissions, chosen by platform version, to
 * PermissionRegistry, which reports grants back through onPermissionGranted. start() subscribes to
 * the location-provider and Bluetooth-state receivers, and their callbacks are turned into
 * listener events through notifyAllListeners. stop() unsubscribes from both receivers and drops
 * every listener. Permission and service checks are read fresh from the system on each access, and
 * request methods prompt only when something is missing, logging otherwise.
 */
package com.brabevel.core.management

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.receiver.LocationProviderChangeReceiver
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PermissionRegistry
import com.brabevel.core.util.internal.advertise

/**
 * Implements PermissionManager plus three listener interfaces, so one object receives registry
 * grants, location provider changes and Bluetooth state changes.
 */
internal class PermissionManagerImpl(applicationContext: Context, permissionRegistry: PermissionRegistry) :
    PermissionManager, PermissionRegistry.Listener,
    LocationProviderChangeReceiver.Listener, BluetoothStateChangeReceiver.Listener {

    companion object

    private val context = applicationContext
    /**
     * Holds the PermissionManager.Listener subscribers; every outward event passes through
     * notifyAllListeners, which calls advertise on this.
     */
    private val advertiser = PTRAdvertiserImpl<PermissionManager.Listener>()

    /**
     * Each permission property queries the system on every read and caches nothing, so a
     * permission revoked in settings shows up on the next access.
     */
    override val hasLocationPermissionAlways get() = hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    override val hasLocationPermissionWhileInUse get() = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    override val hasLocationPermissionNotPrecise get() = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    override val hasCameraPermission get() = hasPermission(Manifest.permission.CAMERA)

    override val hasLocationPermissionAlwaysOrWhileInUse get() = hasLocationPermissionAlways || hasLocationPermissionWhileInUse

    /**
     * Both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted; holding only one yields false.
     */
    override val hasBluetoothPermission
        get() = hasPermission(Manifest.permission.BLUETOOTH_CONNECT) &&
                hasPermission(Manifest.permission.BLUETOOTH_SCAN)

    /**
     * From TIRAMISU on, notifications are a runtime permission; below that the check falls back to
     * whether the user has notifications enabled for the app.
     */
    override val hasNotificationPermission
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    /**
     * Always is checked first, so holding both background and fine location reports Always;
     * coarse-only yields Indeterminate because hasLocationPermissionNotPrecise is not consulted.
     */
    override val locationPermissionState
        get(): LocationPermissionState {
            return if (hasLocationPermissionAlways) {
                LocationPermissionState.Always
            } else if (hasLocationPermissionWhileInUse) {
                LocationPermissionState.WhileInUse
            } else {
                LocationPermissionState.Indeterminate
            }
        }

    override val bluetoothPermissionState
        get(): BluetoothPermissionState {
            return if (hasBluetoothPermission) {
                BluetoothPermissionState.Granted
            } else {
                BluetoothPermissionState.Indeterminate
            }
        }

    /**
     * The safe cast yields null when the lookup returns null or another type, so callers must
     * handle null.
     */
    override val bluetoothManager: BluetoothManager?
        get() = context.getSystemService(BLUETOOTH_SERVICE) as? BluetoothManager

    override fun addListener(listener: PermissionManager.Listener) = advertiser.addListener(listener)

    /**
     * Any nonzero value of the global setting means enabled; a missing setting or any thrown error
     * reports false.
     */
    override fun isBleScanAlwaysEnabled(): Boolean = try {
        Settings.Global.getInt(context.contentResolver, "ble_scan_always_enabled") != 0
    } catch (e: Throwable) {
        false
    }

    override fun isBluetoothServicesEnabled(): Boolean {
        // A null manager or a null adapter, meaning no Bluetooth hardware, reports false.
        return bluetoothManager?.adapter?.isEnabled ?: false
    }

    override fun isLocationServicesEnabled(): Boolean {
        // Reports the system-wide location toggle, which is independent of the app's location
        // permissions.
        val lm: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isLocationEnabled
    }

    @RequiresPermission(allOf = [Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN])
    override fun onBluetoothStateChanged(state: Int) {
        // Only the final OFF and ON states are forwarded; transitional states such as turning on
        // or turning off are dropped.
        when (state) {
            BluetoothAdapter.STATE_OFF -> notifyAllListeners { listener ->
                listener.onBluetoothServiceStateUpdate(BluetoothServiceState.Off)
            }
            BluetoothAdapter.STATE_ON -> notifyAllListeners { listener ->
                listener.onBluetoothServiceStateUpdate(BluetoothServiceState.On)
            }
        }
    }

    /**
     * A restored adapter reaches listeners as On, the same event as a normal STATE_ON.
     */
    override fun onBluetoothRestored() = notifyAllListeners { listener ->
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.On)
    }

    override fun onBluetoothCorrupted() = notifyAllListeners { listener ->
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.Corrupted)
    }

    override fun onLocationServiceStateChanged() {
        // Runs the interface's default handling first, then reports the freshly read location
        // toggle.
        super.onLocationServiceStateChanged()
        notifyAllListeners { listener ->
            listener.onLocationServiceStateUpdate(isLocationServicesEnabled())
        }
    }

    override fun onPermissionGranted(grantedPermissions: List<String>) {
        val gp = grantedPermissions.toMutableList()
        // When both Bluetooth permissions arrive together, CONNECT is dropped so listeners get
        // onBluetoothPermissionGranted once rather than twice. Example: [FINE_LOCATION,
        // BLUETOOTH_CONNECT, BLUETOOTH_SCAN] gives one WhileInUse location event and one Bluetooth
        // event. If only one Bluetooth permission arrives, it still triggers the event.
        if (gp.containsAll(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))) {
            gp.remove(Manifest.permission.BLUETOOTH_CONNECT) // ignore one of the bluetooth permissions.
        }
        gp.forEach {
            // Permissions not matched here, such as ACCESS_COARSE_LOCATION or CAMERA, produce no
            // event.
            when (it) {
                Manifest.permission.POST_NOTIFICATIONS -> notifyAllListeners { listener ->
                    listener.onNotificationPermissionGranted()
                }
                Manifest.permission.ACCESS_FINE_LOCATION -> notifyAllListeners { listener ->
                    listener.onLocationPermissionGranted(LocationPermissionState.WhileInUse)
                }
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> notifyAllListeners { listener ->
                    listener.onLocationPermissionGranted(LocationPermissionState.Always)
                }
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN -> notifyAllListeners { listener ->
                    listener.onBluetoothPermissionGranted(BluetoothPermissionState.Granted)
                }
            }
        }
    }

    override fun removeListener(listener: PermissionManager.Listener) = advertiser.removeListener(listener)

    override fun requestBluetoothPermission(activity: Activity, requestCode: Int) {
        if (!hasBluetoothPermission) {
            // The dialog's result is delivered to the activity's onRequestPermissionsResult under
            // requestCode, not to this method.
            activity.requestPermissions(
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), requestCode
            )
        } else {
            Plog.i("Already has Bluetooth Permission.")
        }
    }

    override fun requestCameraPermission(activity: Activity, requestCode: Int) {
        if (!hasCameraPermission) {
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
        } else {
            Plog.i("Already has Camera Permission.")
        }
    }

    override fun requestBluetoothService() {
        // Three outcomes: no adapter means no hardware and only a warning; a disabled adapter with
        // permission launches the system enable prompt; an already enabled adapter only logs.
        if (bluetoothManager?.adapter == null) {
            Plog.w("Your device does not support bluetooth.")
        } else if (!isBluetoothServicesEnabled()) {
            if (hasBluetoothPermission) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).apply {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an Activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                }
                context.startActivity(intent)
            } else {
                Plog.w("Don't have necessary Bluetooth Permissions for enabling Bluetooth Service.")
            }
        } else {
            Plog.i("Bluetooth Service is already enabled.")
        }
    }

    override fun requestLocationPermissionForAlways(activity: Activity, requestCode: Int) {
        // Background location is requested only once fine location is held; otherwise the call
        // logs a warning and returns without prompting.
        if (!hasLocationPermissionWhileInUse) {
            Plog.w("To be able to ask for Location Permission For Always, Location Permission For While in Use should already had been granted.")
            return
        }
        if (!hasLocationPermissionAlways) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), requestCode
            )
        } else {
            Plog.i("Location Permission For Always is already granted.")
        }
    }

    override fun requestLocationPermissionForWhileInUse(activity: Activity, requestCode: Int) {
        if (!hasLocationPermissionWhileInUse) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode
            )
        } else {
            Plog.i("Location Permission For While in Use is already granted.")
        }
    }

    override fun requestLocationService(activity: Activity) {
        if (!isLocationServicesEnabled()) {
            // The 100_000 ms interval and high accuracy only describe the needs submitted for the
            // settings check; no location updates are requested here.
            val locationRequest = LocationRequest.Builder(100_000L).setPriority(Priority.PRIORITY_HIGH_ACCURACY).build()

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            val client = LocationServices.getSettingsClient(activity)
            val task = client.checkLocationSettings(builder.build())

            // Both listeners are bound to the activity, so the Tasks API drops them when the
            // activity stops. Success is ignored, and failure may show a resolution dialog.
            task.addOnSuccessListener(activity, ::handleLocationSettingsResponse) // location settings response.
            task.addOnFailureListener(activity) { // resolve errors, if needed.
                resolveLocationSettingsError(activity, it)
            }
        } else {
            Plog.i("Location Service is already enabled.")
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    override fun requestNotificationPermission(activity: Activity, requestCode: Int) {
        // The SDK version is checked again at runtime because the annotation only warns callers
        // and does not stop calls on older versions.
        if (!hasNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode
            )
        }
    }

    /**
     * Of these flags, only shouldRequestLocationPermissionForWhileInUse and
     * shouldRequestBluetoothPermission are consulted in this class, by
     * requestOnlyNecessaryPermissions.
     */
    override var shouldRequestBluetoothService = true
    override var shouldRequestBluetoothPermission = true
    override var shouldRequestLocationService = true
    override var shouldRequestLocationPermissionForAlways = true
    override var shouldRequestLocationPermissionForWhileInUse = true
    override var shouldRequestNotificationPermission = true
    override var shouldRequestCameraPermission = true

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT])
    override fun requestOnlyNecessaryPermissions(activity: Activity, requestCode: Int) {
        // Builds one combined request; no has-checks are made, so permissions already granted are
        // included again. Example: with both flags true the array is [FINE_LOCATION,
        // BLUETOOTH_SCAN, BLUETOOTH_CONNECT]; with both false nothing is requested.
        val tpe = mutableListOf<String>()
        if (shouldRequestLocationPermissionForWhileInUse) {
            tpe.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (shouldRequestBluetoothPermission) {
            tpe.add(Manifest.permission.BLUETOOTH_SCAN)
            tpe.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        if (tpe.isNotEmpty()) {
            activity.requestPermissions(tpe.toTypedArray(), requestCode)
        }
    }

    override fun start() {
        // Registers this object with both shared receivers; service-state events reach listeners
        // only after this call.
        LocationProviderChangeReceiver.getInstance().addListener(context, this)
        BluetoothStateChangeReceiver.getInstance().addListener(context, this)
    }

    override fun stop() {
        LocationProviderChangeReceiver.getInstance().removeListener(context, this)
        BluetoothStateChangeReceiver.getInstance().removeListener(context, this)
        // Also clears every PermissionManager.Listener, so callers must add their listeners again
        // after a later start().
        advertiser.removeAllListeners()
    }

    private fun notifyAllListeners(op: (PermissionManager.Listener) -> Unit) {
        advertiser.advertise(op)
    }

    /**
     * Any exception during the check is logged and treated as not granted.
     */
    private fun hasPermission(permission: String): Boolean = try {
        ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    } catch (e: Exception) {
        Plog.w(e.localizedMessage ?: "")
        false
    }

    init {
        // Background location is added only from Q on, where it is a separate permission, and
        // POST_NOTIFICATIONS only from TIRAMISU on; the two Bluetooth permissions are added on
        // every version.
        val permissionList = ArrayList<String>()
        permissionList.addAll(
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        permissionList.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        permissionList.addAll(
            listOf(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        // The registry gets this object as its listener and reports grants back through
        // onPermissionGranted; 1000L and true are passed as they stand.
        permissionRegistry.checkPermissionsOrStartChecking(permissionList, this, 1000L, true)
    }
}

/**
 * The response carries nothing that is used; a successful check means there is nothing left to
 * resolve.
 */
private fun handleLocationSettingsResponse(response: LocationSettingsResponse) {
    // response is ignored.
}

/**
 * Only a ResolvableApiException leads to a dialog; any other failure is dropped without logging.
 * The dialog's outcome returns to the activity under the fixed request code.
 */
private fun resolveLocationSettingsError(activity: Activity, ex: Exception) {
    if (ex is ResolvableApiException) {
        // Location settings are not satisfied. But could be fixed by showing the user
        // a dialog.
        try {
            // Show the dialog by calling startResolutionForResult().
            ex.startResolutionForResult(activity, 42191)
        } catch (sendEx: IntentSender.SendIntentException) {
            // Ignore the error.
            Plog.w(sendEx.localizedMessage)
        }
    }
}
