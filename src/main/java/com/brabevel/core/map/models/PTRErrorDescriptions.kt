package com.brabevel.core.map.models

import com.brabevel.core.R

/**
 * The error's name as analytics records it.
 */
fun PTRError.getAnalyticsDescription(): String = name

/**
 * The picture shown with the error: the one its UI error names, else the generic one.
 */
fun PTRError.getImageId(): Int = ptrUIError?.drawableResId ?: R.drawable.error_generic

/**
 * The title shown with the error.
 */
fun PTRError.getTitleId(): Int = when (this) {
    PTRError.NoLocationServices -> R.string.ptr_error_title_no_location_services
    PTRError.NoBluetooth, PTRError.NoBluetoothPermission -> R.string.ptr_error_title_no_bluetooth
    PTRError.NoLocationAuthorization, PTRError.NoLocationPermission -> R.string.ptr_error_title_no_location_authorization
    PTRError.NoLocation -> R.string.ptr_error_title_no_location
    PTRError.LowHeadingAccuracy -> R.string.ptr_error_title_low_heading_accuracy
    PTRError.NoPath -> R.string.ptr_error_title_no_path
    PTRError.MapLoadingGenericError -> R.string.ptr_error_title_map_loading_generic_error
    PTRError.MapRetrievalError -> R.string.ptr_error_title_map_retrieval_error
    else -> R.string.ptr_error_title_generic
}

/**
 * The message shown with the error.
 */
fun PTRError.getMessageId(): Int = when (this) {
    PTRError.NoLocationServices -> R.string.ptr_error_message_no_location_services
    PTRError.NoBluetooth, PTRError.NoBluetoothPermission -> R.string.ptr_error_message_no_bluetooth
    PTRError.NoLocationAuthorization, PTRError.NoLocationPermission -> R.string.ptr_error_message_no_location_authorization
    PTRError.NoLocation -> R.string.ptr_error_message_no_location
    PTRError.LowHeadingAccuracy -> R.string.ptr_error_message_low_heading_accuracy
    PTRError.MapRetrievalError -> R.string.ptr_error_message_map_retrieval_error
    else -> R.string.ptr_error_message_generic
}
