/*
 * Starts the AR screen when the AR button is tapped, as long as camera permission is already
 * granted. Without permission, it asks the permission manager whether a request should be made,
 * and if so requests it through the fragment's activity using the fragment's camera request code.
 */
package com.brabevel.core.map.handlers

import android.widget.ImageButton

import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.events_listeners.ArEventsListener
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog

class ArEventsHandler : ArEventsListener {

    override fun onArButtonClicked(
        mapFragment: PTRMapFragment,
        arButton: ImageButton,
        isARReady: Boolean
    ) {
        val permissionManager = Pointr.getPointr()?.permissionManager
        // A missing Pointr instance or permission manager counts as having no permission.
        val hasPermission = permissionManager?.hasCameraPermission ?: false
        if (hasPermission) {
            mapFragment.startARActivity()
        } else {
            val hasFailedToBeGranted =
                permissionManager?.shouldRequestCameraPermission ?: false
            Plog.d("Camera permission is not present, asking for permission: $hasFailedToBeGranted")
            // When this is false, nothing else happens: the AR screen is not started and no
            // request is made.
            if (hasFailedToBeGranted) {
                permissionManager?.requestCameraPermission(
                    mapFragment.requireActivity(),
                    PTRMapFragment.PTR_CAMERA_PERMISSION_REQUEST_CODE
                )
            }
        }
    }

}
