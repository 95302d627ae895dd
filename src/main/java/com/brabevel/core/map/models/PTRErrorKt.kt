/*
 * Maps each PTRError to the title and message string resources, the image drawable, the closest
 * ErrorCause and an analytics label. The JvmName makes Java callers reach these as static methods
 * of PTRErrorKt taking the error, such as getTitleId(error). titleId, messageId and
 * analyticsDescription list every constant with no else, so adding a constant fails to compile
 * until they are extended, while imageId and getErrorCauseEquivalent fall back silently.
 */
@file:JvmName("PTRErrorKt")

package com.brabevel.core.map.models

import com.brabevel.core.R
import com.brabevel.core.map.models.PTRError.*
import com.brabevel.core.map.models.error.ErrorCause

/**
 * Several constants share the generic title, so the title alone does not identify the error.
 */
val PTRError.titleId: Int
    get() {
        return when (this) {
            Generic -> R.string.ptr_error_title_generic
            NoLocation -> R.string.ptr_error_title_no_location
            NoPath -> R.string.ptr_error_title_no_path
            NoLocationServices -> R.string.ptr_error_title_no_location_services
            NoBluetooth -> R.string.ptr_error_title_no_bluetooth
            NoLocationAuthorization -> R.string.ptr_error_title_no_location_authorization
            MapRetrievalError -> R.string.ptr_error_title_map_retrieval_error
            // InvalidUrl reuses the initialization-failure title and message pair.
            InvalidUrl -> R.string.initialization_failed_title
            NoSite -> R.string.location_not_available
            NoBuilding -> R.string.ptr_error_title_generic
            NoLevel -> R.string.ptr_error_title_generic
            NoPoi -> R.string.ptr_error_title_generic
            InvalidCoordinate -> R.string.ptr_error_title_generic
            // MapLoadingGenericError has its own title but the generic message.
            MapLoadingGenericError -> R.string.ptr_error_title_map_loading_generic_error
            // Permission and category errors also fall back to the generic title.
            PTRError.NoLocationPermission -> R.string.ptr_error_title_generic
            PTRError.NoBluetoothPermission -> R.string.ptr_error_title_generic
            PTRError.NoPoiCategory -> R.string.ptr_error_title_generic
            PTRError.LowHeadingAccuracy -> R.string.ptr_error_title_low_heading_accuracy
        }
    }

val PTRError.messageId: Int
    get() {
        return when (this) {
            Generic -> R.string.ptr_error_message_generic
            NoLocation -> R.string.ptr_error_message_no_location
            // NoPath shows the navigation failure message rather than an error-specific one.
            NoPath -> R.string.navigation_failed_message
            NoLocationServices -> R.string.ptr_error_message_no_location_services
            NoBluetooth -> R.string.ptr_error_message_no_bluetooth
            NoLocationAuthorization -> R.string.ptr_error_message_no_location_authorization
            MapRetrievalError -> R.string.ptr_error_message_map_retrieval_error
            InvalidUrl -> R.string.initialization_failed_message
            NoSite -> R.string.location_not_available_site_message
            NoBuilding -> R.string.ptr_error_message_generic
            NoLevel -> R.string.ptr_error_message_generic
            NoPoi -> R.string.ptr_error_message_generic
            InvalidCoordinate -> R.string.ptr_error_message_generic
            MapLoadingGenericError -> R.string.ptr_error_message_generic
            PTRError.NoLocationPermission -> R.string.ptr_error_message_generic
            PTRError.NoBluetoothPermission -> R.string.ptr_error_message_generic
            PTRError.NoPoiCategory -> R.string.ptr_error_message_generic
            PTRError.LowHeadingAccuracy -> R.string.ptr_error_message_low_heading_accuracy
        }
    }

/**
 * Five constants are listed explicitly; NoSite names the same drawable as the fallback, so
 * dropping it changes nothing.
 */
val PTRError.imageId: Int
    get() {
        return when (this) {
            // NoLocation and NoLocationServices share the no-position icon.
            NoLocation, NoLocationServices -> R.drawable.ic_no_position
            NoBluetooth -> R.drawable.ic_no_bluetooth_permission
            NoSite -> R.drawable.error_generic
            LowHeadingAccuracy -> R.drawable.ic_location_access
            else -> R.drawable.error_generic
        }
    }

/**
 * Returns null for constants with no matching ErrorCause, including NoLocationAuthorization, so
 * callers must handle null.
 */
val PTRError.getErrorCauseEquivalent: ErrorCause?
    get() {
        return when (this) {
            // Each mapping here matches the cause PTRError.getPathFailureReason logs before
            // returning that constant, so the log and this property agree.
            NoLocation -> ErrorCause.NoPosition
            NoPath -> ErrorCause.PathSessionFailed
            NoLocationServices -> ErrorCause.LocationServicesNotEnabled
            NoBluetooth -> ErrorCause.BluetoothNotEnabled
            NoLocationPermission -> ErrorCause.LocationPermissionsNotGranted
            NoBluetoothPermission -> ErrorCause.BluetoothPermissionsNotGranted
            else -> null // For an exact error, please use PTRError instead
        }
    }

/**
 * Labels are plain strings fixed here; NoLocation and NoBluetooth share "No GPS or BLE off", so
 * the label cannot tell them apart.
 */
val PTRError.analyticsDescription: String
    get() {
        return when (this) {
            Generic -> "Generic"
            NoLocation -> "No GPS or BLE off"
            NoPath -> "No path available"
            NoLocationServices -> "Location services off"
            NoBluetooth -> "No GPS or BLE off"
            NoLocationAuthorization -> "NoLocationAuthorization"
            MapRetrievalError -> "MapRetrievalError"
            InvalidUrl -> "Invalid URL"
            NoSite -> "NoSite"
            NoBuilding -> "NoBuilding"
            NoLevel -> "NoLevel"
            NoPoi -> "NoPoi"
            InvalidCoordinate -> "InvalidCoordinate"
            MapLoadingGenericError -> "MapLoadingGenericError"
            NoLocationPermission -> "Location permission off"
            NoBluetoothPermission -> "BLE permission off"
            NoPoiCategory -> "NoPoiCategory"
            LowHeadingAccuracy -> "LowHeadingAccuracy"
        }
    }
