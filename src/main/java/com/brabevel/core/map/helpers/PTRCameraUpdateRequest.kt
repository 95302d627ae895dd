/*
 * Pairs a camera update with its request type and a completion callback.
 */
package com.brabevel.core.map.helpers

import com.brabevel.core.map.models.CameraRequestType
import java.util.UUID
import org.maplibre.android.camera.CameraUpdate

internal data class PTRCameraUpdateRequest(
     val cameraUpdate: CameraUpdate,
     val cameraRequestType: CameraRequestType = CameraRequestType.Move,
     val onComplete: (String) -> Unit
) {
    /**
     * Declared in the body, so the random id is left out of equals, hashCode and copy, and each
     * instance gets a fresh one.
     */
    val uuid  = UUID.randomUUID().toString()
}
