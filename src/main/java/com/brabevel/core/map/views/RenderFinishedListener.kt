/*
 * Waits for a fully rendered frame while the camera isn't busy, then cancels the tile-load
 * timeout, unregisters itself so it acts only once, and invokes the callback with null.
 */
package com.brabevel.core.map.views

import com.brabevel.MapCameraController
import org.maplibre.android.maps.MapView

class RenderFinishedListener(
    private val fragment: PTRMapFragment,
    private val callback: ((Nothing?) -> Unit)?
) : MapView.OnDidFinishRenderingFrameListener {
    override fun onDidFinishRenderingFrame(
        fully: Boolean,
        frameEncodingTime: Double,
        frameRenderingTime: Double
    ) {
        if (!fully || MapCameraController.cameraBusy.get()) return

        fragment.loadTileTimeoutRunner?.cancel(true)
        fragment.mapView?.removeOnDidFinishRenderingFrameListener(this)

        callback?.invoke(null)
    }
}
