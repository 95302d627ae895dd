package com.brabevel.core.management

import android.app.Activity
import android.bluetooth.BluetoothManager
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.interfaces.PointrManager

/**
 * Manages permissions access.
 *
 */
public interface PermissionManager : Advertiser<PermissionManager.Listener>, PointrManager {


    /**
     * Current [BluetoothPermissionState] of the user.
     */
    public val bluetoothPermissionState: BluetoothPermissionState

    /**
     * Current [LocationPermissionState] of the user.
     */
    public val locationPermissionState: LocationPermissionState

    /**
     * The instance of the bluetooth manager.
     */
    public val bluetoothManager: BluetoothManager?

    /**
     * Flag that indicates if the usage of Bluetooth permission is necessary.
     */
    public var shouldRequestBluetoothPermission: Boolean

    /**
     * Flag that indicates if the usage of Location permission for [LocationPermissionState.Always] is necessary.
     */
    public var shouldRequestLocationPermissionForAlways: Boolean

    /**
     * Flag that indicates if the usage of Location permission for [LocationPermissionState.WhileInUse] is necessary.
     */
    public var shouldRequestLocationPermissionForWhileInUse: Boolean

    /**
     * Flag that indicates if the usage of Notification permission is necessary.
     */
    public var shouldRequestNotificationPermission: Boolean

    /**
     * Checks whether the user has granted permission to use Bluetooth.
     *
     * @return A boolean value indicating whether the user has granted Bluetooth permission.
     */
    public val hasBluetoothPermission: Boolean

    /**
     * Checks whether the user has granted permission to use location services while the app is in the foreground.
     *
     * @return A boolean value indicating whether the user has granted permission to use location services while the app is in the foreground.
     */
    public val hasLocationPermissionWhileInUse: Boolean

    /**
     * Checks whether the user has granted permission to always use location services, even when the app is in the background.
     *
     * @return A boolean value indicating whether the user has granted permission to always use location services.
     */
    public val hasLocationPermissionAlways: Boolean

    /**
     * Checks whether the user has granted permission to use location services either while the app is in the foreground
     * or always, even when the app is in the background.
     *
     * @return A boolean value indicating whether the user has granted permission to use location services either while
     * the app is in the foreground or always, even when the app is in the background.
     */
    public val hasLocationPermissionAlwaysOrWhileInUse: Boolean

    /**
     * Checks whether the user has granted notification permission for the application.
     *
     * @return A boolean value indicating if the user has granted notification permission for the application.
     */
    public val hasNotificationPermission: Boolean

    /**
     * Checks whether the user has granted permission to use the camera (needed by the AR view).
     *
     * @return A boolean value indicating whether the user has granted camera permission.
     */
    public val hasCameraPermission: Boolean

    /**
     * Flag that indicates if the usage of Camera permission is necessary.
     */
    public var shouldRequestCameraPermission: Boolean

    /**
     * Checks whether the current location permission state is in a state that does not embrace precise location.
     *
     * @return A boolean value indicating whether the current location permission state does not embrace precise location.
     */
    public val hasLocationPermissionNotPrecise: Boolean

    /**
     * Represents the state of the location services.
     */
    public fun isLocationServicesEnabled(): Boolean

    /**
     * Flag that indicates if the usage of location service is necessary.
     */
    public var shouldRequestLocationService: Boolean

    /**
     * Requests *WHEN_USE* location service permission based on the current calling [activity] and [requestCode].
     */
    public fun requestLocationPermissionForWhileInUse(activity: Activity, requestCode: Int)

    /**
     * Requests *ALWAYS* location service permission based on the current calling [activity] and [requestCode].
     */
    public fun requestLocationPermissionForAlways(activity: Activity, requestCode: Int)

    /**
     * Requests notification permission based on the current calling [activity] and [requestCode].
     */
    public fun requestNotificationPermission(activity: Activity, requestCode: Int)

    /**
     * Requests only the necessary permissions.
     *
     * @param activity the callback activity
     * @param requestCode - The requestCode to be used during the request.
     */
    public fun requestOnlyNecessaryPermissions(activity: Activity, requestCode: Int)

    /**
     * Requests location service based on the current calling [activity].
     */
    public fun requestLocationService(activity: Activity)

    /**
     * Represents the state of the usage of Bluetooth.
     */
    public fun isBluetoothServicesEnabled(): Boolean

    /**
     * Represents the state of the Bluetooth usage always being enabled.
     */
    public fun isBleScanAlwaysEnabled(): Boolean

    /**
     * Flag that indicates if the usage of Bluetooth service is necessary.
     */
    public var shouldRequestBluetoothService: Boolean

    /**
     * Requests Bluetooth service.
     */
    public fun requestBluetoothService()

    /**
     * Requests Bluetooth permission based on the current calling [activity] and [requestCode].
     */
    public fun requestBluetoothPermission(activity: Activity, requestCode: Int)

    /**
     * Requests Camera permission based on the current calling [activity] and [requestCode].
     */
    public fun requestCameraPermission(activity: Activity, requestCode: Int)

    /**
     * Object containing the listeners of the Permission Manger, that can be registered and de-registered.
     */
    public interface Listener : PTRListener {

        /**
         * Gets called when bluetooth permission has changed states.
         */
        public fun onBluetoothPermissionGranted(state: BluetoothPermissionState) {}

        /**
         * Gets called when location permission has been granted.
         */
        public fun onLocationPermissionGranted(state: LocationPermissionState) {}


        /**
         * Gets called when notification permission has been granted.
         */
        public fun onNotificationPermissionGranted() {}

        /**
         * Gets called when bluetooth service state has changed.
         */
        public fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {}

        /**
         * Gets called when location service state has changed.
         */
        public fun onLocationServiceStateUpdate(isEnabled: Boolean) {}
    }
}
