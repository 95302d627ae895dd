package com.pritelor.pointr.presentation.features

import android.app.Activity
import android.content.IntentSender
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.selbero.azimov.util.Log

/**
 * Extension function that checks the device's location settings against a high accuracy
 * location request.
 *
 * @param callBack lambda function to provide null if there is nothing to resolve or
 * UserAPI error that requires user interaction/action to correct.
 */
internal fun Activity.handleLocationRequest(callBack: (ResolvableApiException?) -> Unit) {
    //Get location settings for the current device.
    val request = LocationRequest.Builder(100000L)
        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
        .build()

    // Asks whether current device settings satisfy a high accuracy request with a 100000 ms
    // interval.
    val builder = LocationSettingsRequest.Builder().addLocationRequest(request)
    // Listeners are bound to this activity, so they are dropped when it stops and callBack may
    // never run.
    LocationServices.getSettingsClient(this)
        .checkLocationSettings(builder.build())
        .addOnSuccessListener(this) { callBack.invoke(null) }
        .addOnFailureListener(this) { exception ->
            if (exception is ResolvableApiException) {
                // Resolvable failures reach callBack with the exception; other failures reach it
                // with null, since there is nothing to resolve.
                try {
                    // The catch covers the case where callBack starts the resolution itself, since
                    // that may throw SendIntentException.
                    callBack.invoke(exception)
                } catch (sendEx: IntentSender.SendIntentException) {
                    Log.w("Pointr LocationServices", sendEx.localizedMessage)
                }
            } else {
                callBack.invoke(null)
            }
        }
}
