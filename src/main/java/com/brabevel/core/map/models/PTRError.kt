/*
 * Lists the UI-facing error kinds and derives which one explains a failed path request from the
 * running Pointr instance's permission and position managers, logging the matching cause before
 * returning.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.nativecore.wrappers.Plog

enum class PTRError {
    NoLocationServices, NoBluetooth, NoLocationAuthorization, NoLocation, NoPath, Generic,
    InvalidUrl, MapLoadingGenericError,MapRetrievalError, NoSite, NoBuilding, NoLevel, NoPoi, InvalidCoordinate,
    NoLocationPermission, NoBluetoothPermission, NoPoiCategory, LowHeadingAccuracy
    ;

    /**
     * Enum constants are singletons, so these settable fields are shared by every use of the same
     * constant; a value set in one place stays visible everywhere until replaced.
     */
    var ptrUIError: PTRUIError? = null
    var retryAction: (() -> Unit)? = null
    var dismissAction: (() -> Unit)? = null

    companion object {
        /**
         * Checks run in order and the first failure is returned, so with location services off and
         * Bluetooth off the result is NoLocationServices.
         */
        fun getPathFailureReason(): PTRError {
            val position = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
            Pointr.getPointr()?.permissionManager?.let { permissionManager ->
                // Order is important for the following if statements
                if (!permissionManager.isLocationServicesEnabled()) {
                    Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationServicesNotEnabled)
                    return NoLocationServices
                } 
                if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                    Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationPermissionsNotGranted)
                    return NoLocationPermission
                }
                // Imprecise location is reported as the same cause and error as missing location
                // permission.
                if (permissionManager.hasLocationPermissionNotPrecise) {
                    Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationPermissionsNotGranted)
                    return NoLocationPermission
                }
                if (!permissionManager.hasBluetoothPermission) {
                    Plog.e(ErrorCategory.PermissionError, ErrorCause.BluetoothPermissionsNotGranted)
                    return NoBluetoothPermission
                }
                if (!permissionManager.isBluetoothServicesEnabled()) {
                    Plog.e(ErrorCategory.PermissionError, ErrorCause.BluetoothNotEnabled)
                    return NoBluetooth
                }
                if (position == null) {
                    Plog.e(ErrorCategory.BlueDotFailure, ErrorCause.NoPosition)
                    return NoLocation
                }
                Plog.e(ErrorCategory.WayFindingFailure, ErrorCause.PathSessionFailed)
                return NoPath
            } ?: run {
                // Without a running Pointr instance or permission manager the result is NoPath and
                // nothing is logged.
                return NoPath
            }
        }
    }
}
