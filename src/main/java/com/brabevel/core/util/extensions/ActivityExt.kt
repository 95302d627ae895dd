package com.brabevel.core.util.extensions

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Checks the location settings and reports through [callBack] whether they need to be resolved.
 *
 * @param callBack A function that will be called with a [ResolvableApiException] if location settings
 * need to be resolved (e.g., by showing a dialog), or `null` if the settings are already satisfied.
 */
internal fun Activity.ptrHandleLocationRequest(callBack: (resolvable: ResolvableApiException?) -> Unit) {
    // The interval is 100000 ms; only accuracy and interval matter here, since the request is used
    // solely to check settings, never to receive updates.
    val request = LocationRequest.Builder(100000).setPriority(Priority.PRIORITY_HIGH_ACCURACY).build()
    val builder = LocationSettingsRequest.Builder().addLocationRequest(request)
    val locationSettingsResponseTask =
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

    // Binding listeners to this activity removes them when it stops, so callBack never fires on a
    // destroyed activity.
    locationSettingsResponseTask.addOnSuccessListener(this) {
        callBack(null)
    }.addOnFailureListener(this) { e ->
        if (e is ResolvableApiException) {
            // Only callBack can throw SendIntentException here, for example if it calls
            // startResolutionForResult; non-resolvable failures are dropped without calling
            // callBack.
            try {
                callBack(e)
            } catch (sendEx: IntentSender.SendIntentException) {
                Plog.w(sendEx.localizedMessage)
            }
        }
    }
}

/**
 * Opens the application's specific settings screen in the device's system settings.
 */
internal fun Activity.ptrOpenLocationSettings() {
    // This opens the app details page, not the system location toggle, so the user can grant
    // location permission there.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    startActivity(intent)
}
