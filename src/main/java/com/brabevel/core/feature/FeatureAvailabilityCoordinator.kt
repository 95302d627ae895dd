/*
 * Bridges Android system state into native code: BLE adapter state, location providers and runtime
 * permissions each become an Int pair of SystemFeature and SystemFeatureState codes sent through
 * updateNativeFeatureStateChanged0. start() takes one snapshot of the current permission and
 * service state. It then registers this object with the Bluetooth and location broadcast receivers
 * and with the permission registry, whose listener callbacks push later changes. stop() removes
 * those registrations, and the started flag keeps each stop paired with a start. Permission states
 * are also written to the KeyValueStore, so a later start() can compare against the value left by
 * an earlier run.
 */
package com.brabevel.core.feature

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.brabevel.CppBackedManager
import com.brabevel.core.db.KeyValueStore
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.receiver.LocationProviderChangeReceiver
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PermissionRegistry
import com.brabevel.core.util.internal.missingSystemFeature
import java.util.concurrent.atomic.AtomicBoolean

class FeatureAvailabilityCoordinator constructor (
    nativeRef: CppSharedPtr,
    private val context: Context,
    private val storage: KeyValueStore,
    private val permissionRegistry: PermissionRegistry,
    private val permissionManager: PermissionManager,
) : CppBackedManager<PTRListener>(nativeRef),
    BluetoothStateChangeReceiver.Listener,
    LocationProviderChangeReceiver.Listener,
    PermissionRegistry.Listener {

    /**
     * Delegates to native code with this object's native reference; the result is one of the
     * SystemFeatureState codes.
     */
    fun isFeatureAvailable(
        @SystemFeature
        feature: Int
    ): @SystemFeatureState Int = isFeatureAvailable0(nativeRef, feature)

    /**
     * The cast requires a FeatureAvailabilityCoordinator.Listener; any other PTRListener
     * implementation throws ClassCastException here instead of reaching native code.
     */
    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr {
        return addListener0(ptr, listener as Listener)
    }

    /**
     * No earlier list is kept for comparison, so every call pushes a state. Any non-empty list
     * counts as ON: for example, a list holding only "network" still reports LOCATION as ON, and
     * an empty list reports OFF.
     */
    override fun onAvailableProvidersChanged(availableProviders: List<String>) {
        if (availableProviders.isNotEmpty()) {
            Plog.v("Location services is enabled. Available providers = ${availableProviders.joinToString()}")
            Plog.v("Location services was previously disabled and now enabled. Advertise disabled event!")

            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.LOCATION,
                SystemFeatureState.ON
            )
        } else {
            Plog.w("Location services is disabled")
            Plog.w("Location services was previously enabled and now disabled. Advertise disabled event!")
            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.LOCATION,
                SystemFeatureState.OFF
            )
        }
    }

    /**
     * BLE is reported with CORRUPTED (9), not BLE_CORRUPTED (10), and no adapter state is read.
     */
    override fun onBluetoothCorrupted() {
        Plog.w("Ble turned off. Advertise BLE state set to OFF")

        updateNativeFeatureStateChanged0(
            nativeRef,
            SystemFeature.BLE,
            SystemFeatureState.CORRUPTED
        )
    }

    /**
     * Maps straight to ON without checking whether the adapter is actually enabled.
     */
    override fun onBluetoothRestored() {
        Plog.w("Ble turned off. Advertise BLE state set to OFF")

        updateNativeFeatureStateChanged0(
            nativeRef,
            SystemFeature.BLE,
            SystemFeatureState.ON
        )
    }

    override fun onBluetoothStateChanged(bluetoothState: Int) {
        Plog.v("onBluetoothStateChanged. Bluetooth state = $bluetoothState")
        // Only STATE_ON and STATE_OFF are forwarded; transitional values such as STATE_TURNING_ON
        // fall through the when and send nothing.
        when (bluetoothState) {
            BluetoothAdapter.STATE_ON -> {
                Plog.v("Ble turned ON. Advertise BLE state set to ON")
                updateNativeFeatureStateChanged0(
                    nativeRef,
                    SystemFeature.BLE,
                    SystemFeatureState.ON
                )
            }
            BluetoothAdapter.STATE_OFF -> {
                Plog.w("Ble turned off. Advertise BLE state set to OFF")
                updateNativeFeatureStateChanged0(
                    nativeRef,
                    SystemFeature.BLE,
                    SystemFeatureState.OFF
                )
            }
        }
    }

    private fun updateBluetoothPermissionState(
        permissionState: Int
    ) {
        Plog.v("Current bluetooth permission state is $permissionState")
        // The Int is widened to Long because the store holds longs. start() reads this key back as
        // the previous state.
        storage.putLong("BLUETOOTH_PERMISSION_STATE_KEY", permissionState.toLong())
        updateNativeFeatureStateChanged0(
            nativeRef,
            SystemFeature.BLUETOOTH_PERMISSION,
            permissionState
        )
    }

    private fun updateLocationPermissionState(
        permissionState: Int
    ) {
        Plog.v("Current location permission state is $permissionState")
        storage.putLong("LOCATION_PERMISSION_STATE_KEY", permissionState.toLong())
        updateNativeFeatureStateChanged0(
            nativeRef,
            SystemFeature.LOCATION_PERMISSION,
            permissionState
        )
    }

    /**
     * The granted list is only logged; both states are re-derived from PermissionManager. If
     * Bluetooth is not granted, nothing is sent for it. For location, ALWAYS takes precedence over
     * WHILE_IN_USE, and if neither is granted nothing is sent.
     */
    override fun onPermissionGranted(grantedPermissions: List<String>) {
        Plog.v("-on permission granted: ${grantedPermissions.joinToString(", ")}")
        if (permissionManager.hasBluetoothPermission) {
            updateBluetoothPermissionState(SystemFeatureState.ALWAYS)
        }

        if (permissionManager.hasLocationPermissionAlways) {
            Plog.v("Location permission is granted always")
            updateLocationPermissionState(SystemFeatureState.ALWAYS)
        } else if (permissionManager.hasLocationPermissionWhileInUse) {
            Plog.v("Location permission is granted only while in use")
            updateLocationPermissionState(SystemFeatureState.WHILE_IN_USE)
        }
    }

    /**
     * compareAndSet makes the check and the flip one atomic step, so two racing start() calls
     * register listeners only once.
     */
    private val started = AtomicBoolean(false)

    fun start() {
        if (!started.compareAndSet(false, true)) {
            Plog.v("${FeatureAvailabilityCoordinator::class.java} is already started. Won't start again")
            return
        }

        if (permissionManager.hasBluetoothPermission) {
            Plog.v("BluetoothPermission is granted. Setting permission state to ON")
            storage.putLong("BLUETOOTH_PERMISSION_STATE_KEY", SystemFeatureState.ALWAYS.toLong())
            updateBluetoothPermissionState(SystemFeatureState.ALWAYS)
        } else {
            // Only when the stored state is ALWAYS, and permission is now missing, is the drop
            // reported. For example, stored 5 becomes DENIED (8).
            val previousBluetoothPermissionState = storage.getLong("BLUETOOTH_PERMISSION_STATE_KEY")
                .toInt()

            if (previousBluetoothPermissionState == SystemFeatureState.ALWAYS) {
                val bluetoothPermissionState =
                    if (permissionManager.hasBluetoothPermission) SystemFeatureState.ALWAYS else SystemFeatureState.DENIED
                updateBluetoothPermissionState(bluetoothPermissionState)
            }

            Plog.v("Bluetooth permission is not granted. Start periodic checker")

            // Pushes the current state, then hands the Bluetooth list, this listener and 5000L to
            // the registry. onPermissionGranted is the callback this class implements for that
            // registry.
            val bluetoothPermissionState =
                if (permissionManager.hasBluetoothPermission) SystemFeatureState.ALWAYS else SystemFeatureState.DENIED
            updateBluetoothPermissionState(bluetoothPermissionState)
            permissionRegistry.checkPermissionsOrStartChecking(
                bluetoothPermissions,
                this,
                5000L
            )
        }

        Plog.v("Checking BLE state")

        // Devices without BLE get UNSUPPORTED and no receiver registration, so no later BLE
        // callbacks arrive for them.
        if (context.missingSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Plog.w("Device does not support BLE!")
            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.BLE,
                SystemFeatureState.UNSUPPORTED
            )
        } else {
            // Registering before the adapter is read means a toggle that happens after the read
            // still arrives as a callback.
            BluetoothStateChangeReceiver.getInstance().addListener(context, this)

            val service = permissionManager.bluetoothManager

            // A null bluetoothManager or null adapter falls to OFF through the == true comparison.
            val advertisedBluetoothState = if (service?.adapter?.isEnabled == true) {
                Plog.v("Bluetooth is enabled. Setting BLE state ON")
                SystemFeatureState.ON
            } else {
                Plog.v("Bluetooth is not enabled. Setting BLE state OFF")
                SystemFeatureState.OFF
            }

            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.BLE,
                advertisedBluetoothState
            )
        }

        Plog.v("Checking Location services")

        if (context.missingSystemFeature(PackageManager.FEATURE_LOCATION)) {
            Plog.w("Device does not support GPS")
            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.LOCATION,
                SystemFeatureState.UNSUPPORTED
            )
        } else {
            // As with BLE, the receiver is registered before the providers are read, and a null
            // LocationManager yields OFF.
            LocationProviderChangeReceiver.getInstance().addListener(context, this)
            val locationManager = context.getSystemService(Context
                .LOCATION_SERVICE) as LocationManager?

            val locationServicesState =
                if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                    Plog.v("gps enabled. Setting Locations services state to ON")
                    SystemFeatureState.ON
                } else if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                    Plog.v("gps is not enabled but network is enabled. Setting Locations services state to ON")
                    SystemFeatureState.ON
                } else {
                    Plog.w("Neither gps nor network is enabled. Setting Location services state to OFF")
                    SystemFeatureState.OFF
                }
            updateNativeFeatureStateChanged0(
                nativeRef,
                SystemFeature.LOCATION,
                locationServicesState
            )
        }

        // With the background grant present, the method returns early: no location checks are
        // started with the registry, and stop() only removes registrations.
        if (permissionManager.hasLocationPermissionAlways) {
            Plog.v("LocationPermission is granted. Setting permission state to ON")
            storage.putLong("LOCATION_PERMISSION_STATE_KEY", SystemFeatureState.ALWAYS.toLong())

            updateLocationPermissionState(SystemFeatureState.ALWAYS)
            return
        }

        // Compared only against ALWAYS (5). A stored WHILE_IN_USE or DENIED skips this block, and
        // the current state is pushed below in either case.
        val previousLocationPermissionState = storage.getLong("LOCATION_PERMISSION_STATE_KEY")
            .toInt()
        if (previousLocationPermissionState == SystemFeatureState.ALWAYS) {
            Plog.w("Location permission was previously granted. It's now revoked!")
            val currentPermissionState: Int = if (permissionManager.hasLocationPermissionWhileInUse) {
                if (!permissionManager.hasLocationPermissionAlways) {
                    SystemFeatureState.WHILE_IN_USE
                } else {
                    SystemFeatureState.ALWAYS
                }
            } else {
                SystemFeatureState.DENIED
            }
            updateLocationPermissionState(currentPermissionState)
        }

        Plog.v("Location permission is not granted. Start periodic checker")

        // WHILE_IN_USE requires the in-use grant without the always grant; no in-use grant gives
        // DENIED (8).
        val currentPermissionState: Int = if (permissionManager.hasLocationPermissionWhileInUse) {
            if (!permissionManager.hasLocationPermissionAlways) {
                SystemFeatureState.WHILE_IN_USE
            } else {
                SystemFeatureState.ALWAYS
            }
        } else {
            SystemFeatureState.DENIED
        }
        updateLocationPermissionState(currentPermissionState)

        // Two lists are registered: one includes ACCESS_BACKGROUND_LOCATION and one does not, so a
        // foreground-only grant and a later background grant each lead to onPermissionGranted.
        permissionRegistry.checkPermissionsOrStartChecking(
            locationAlwaysPermissions,
            this,
            5000L
        )
        permissionRegistry.checkPermissionsOrStartChecking(
            locationPermissions,
            this,
            5000L
        )
    }

    fun stop() {
        // Calling stop() without a prior start(), or calling it twice, logs and returns without
        // touching the receivers or the registry.
        if (!started.compareAndSet(true, false)) {
            Plog.v("${FeatureAvailabilityCoordinator::class.java} is already stopped.")
            return
        }

        BluetoothStateChangeReceiver.getInstance()
            .removeListener(context, this)
        LocationProviderChangeReceiver.getInstance()
            .removeListener(context, this)
        // Removal covers every permission list passed to the registry.
        permissionRegistry.removeListener(locationPermissions, this)
        permissionRegistry.removeListener(locationAlwaysPermissions, this)
        permissionRegistry.removeListener(bluetoothPermissions, this)
    }

    /**
     * The external functions resolve against the library loaded in the companion init, which runs
     * before any instance method can call them.
     */
    private external fun isFeatureAvailable0(
        nativeRef: CppSharedPtr,
        @SystemFeature
        feature: Int
    ): @SystemFeatureState Int

    private external fun updateNativeFeatureStateChanged0(
        nativeRef: CppSharedPtr,
        @SystemFeature
        feature: Int,
        @SystemFeatureState
        state: Int
    )

    /**
     * Returns the native handle for the wrapped listener; the nativeRef argument is the one passed
     * in by CppBackedManager, not necessarily this object's own.
     */
    protected external fun addListener0(nativeRef: CppSharedPtr, listener: Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /**
     * Receives the same SystemFeature and SystemFeatureState codes that this class sends to native
     * code.
     */
    interface Listener : PTRListener {
        fun onFeatureAvailabilityCoordinatorFeatureStateChanged(
            @SystemFeature
            feature: Int,
            @SystemFeatureState
            state: Int
        )
    }


    companion object {
        /**
         * Foreground location; either permission in this list is what start() and
         * onPermissionGranted test through PermissionManager.
         */
        private val locationPermissions = listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        private val locationAlwaysPermissions = listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
        /**
         * These are the runtime Bluetooth permissions; the same list object must be passed to
         * removeListener in stop().
         */
        private val bluetoothPermissions = listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        )

        /**
         * Runs when the companion is first initialised, so the native library is loaded before any
         * external call.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
